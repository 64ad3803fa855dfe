/*
 * Lists settings entries and opens a dialog for each: one edits the username stored in shared
 * preferences, and the other picks the language. The list starts with only the language entry.
 * After a language is chosen, it is rebuilt with the username entry first, so onItemClick maps a
 * row to its dialog by the list's current length. Saving a username stops the player, and
 * MainFragment reads both stored values back.
 */
package bg.galdelio.onlineradio.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import bg.galdelio.onlineradio.R;
import bg.galdelio.onlineradio.player.RadioPlayer;
import bg.galdelio.onlineradio.utils.Consts;

public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private String[] mValues;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    private SharedPreferences mSharedPrefs;
    /**
     * One editor created in onCreate is reused for every write, and each put is committed at once.
     */
    private SharedPreferences.Editor mEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mEditor = mSharedPrefs.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.list_view);
        // Language 1 gives English labels and anything else Bulgarian; on first display this
        // single-row list offers only the language entry.
        mValues = mSharedPrefs.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1 ? new String[] {"Choose Language"} : new String[] {"Избери език"};
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mValues);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The one-row list holds only Choose Language; in the two-row list Username comes first.
        switch (mValues.length == 1 ? 1 : position) {
            case 0:
                setUserName();
                break;

            case 1:
                setLanguage();
                break;
        }
    }

    private void setUserName() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle(mSharedPrefs.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1 ? "Enter username" : "Потребителско Име");
        // The null default leaves the field empty when no username was saved.
        String user = mSharedPrefs.getString(Consts.USERNAME_SHARED_PREFS, null);
        final EditText mEditText = new EditText(getActivity());

        if (user != null) {
            mEditText.setText(user);
        }
        mBuilder.setView(mEditText);

        mBuilder.setPositiveButton(mSharedPrefs.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1 ? "Set" : "Избери", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The name is stored exactly as typed, even when empty, and an empty name makes
                // MainFragment skip its request.
                if (mEditText.getText() != null) {
                    String userName = mEditText.getText().toString();
                    mEditor.putString(Consts.USERNAME_SHARED_PREFS, userName).commit();
                    // Playback is stopped whenever a name is saved, even if the name did not
                    // change.
                    RadioPlayer.stopPlayer();
                }
                dialog.dismiss();
            }
        });

        // The listener does nothing, because the dialog closes on its own when the button is
        // pressed.
        mBuilder.setNegativeButton(mSharedPrefs.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1 ? "Cancel" : "Отказ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //close the dialog
            }
        });

        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.show();
    }

    private void setLanguage() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle(mSharedPrefs.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1 ? "Choose Language" : "Избери език");

        mBuilder.setItems(R.array.language, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the chosen row of R.array.language and is stored as the
                // language code, so row 1 gives English in both fragments.
                mEditor.putInt(Consts.LANGUAGE, which).commit();
                // A new adapter replaces the list with two rows, so onItemClick now maps rows by
                // their positions.
                mValues = which == 1 ? new String[] {"Username", "Choose Language"} : new String[] {"Потребителско Име", "Избери език"};
                mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mValues);
                mListView.setAdapter(mAdapter);
                dialog.dismiss();
            }
        });

        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.show();
    }
}
