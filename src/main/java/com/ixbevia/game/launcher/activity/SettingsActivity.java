/*
 * Lets the player edit the nickname kept under client/name in SAMP/settings.ini, switch between
 * two graphics preset files, reinstall the game and open community links. The Ini object is loaded
 * once in onCreate and kept in mSettingsFile. Both the editor action and back() write the name
 * into it and store it to disk, and back() returns to MainActivity only when the name holds an
 * underscore. The graphics switch renames the preset files in the external files folder and
 * records the choice as newGraphics in the PREFERENCE store; reinstalling resets that value.
 */
package com.ixbevia.game.launcher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Stays null when settings.ini could not be read, and both save paths then skip writing.
     */
    private Ini mSettingsFile = null;
    private EditText mNickName = null;
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Set main context
        Config.currentContext = this;

        // Variable's
        Button backBtn = findViewById(R.id.brp_launcher_settings_back);
        LinearLayout layout = findViewById(R.id.brp_launcher_settings_links);
        mNickName = findViewById(R.id.brp_launcher_settings_nick);
        try {
            mSettingsFile = new Ini(new File(getExternalFilesDir(null).getAbsolutePath() + "/SAMP/settings.ini"));
            // A missing key gives null, which leaves the field empty.
            mNickName.setText(mSettingsFile.get("client", "name"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPreferences = Config.currentContext.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        ImageView linkVK = findViewById(R.id.imageViewVK);
        linkVK.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.urlVK))));
        ImageView linkDiscord = findViewById(R.id.imageViewDiscord);
        linkDiscord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.urlDiscord + ""));
                startActivity(browserIntent);
            }
        });
        ImageView linkTelegram = findViewById(R.id.imageViewTelegram);
        linkTelegram.setClickable(true);
        linkTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.urlTelegram));
                startActivity(browserIntent);
            }
        });
        TextView brp_tech = findViewById(R.id.brp_tech);
        brp_tech.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        brp_tech.setClickable(true);
        brp_tech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.urlTech));
                startActivity(browserIntent);
            }
        });
        TextView brp_forum = findViewById(R.id.brp_forum);
        brp_forum.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        brp_forum.setClickable(true);
        brp_forum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.urlForum));
                startActivity(browserIntent);
            }
        });
        Button brp_launcher_reinstall = findViewById(R.id.brp_launcher_reinstall);
        brp_launcher_reinstall.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            builder.setTitle("Переустановка игры");
            builder.setMessage("Вы действительно хотите переустановить игру?");
            builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File filesDir = new File(Config.currentContext.getExternalFilesDir(null).getAbsolutePath());
                    // This deletes everything under the external files folder, including
                    // settings.ini and the preset files, before LoadActivity starts a GAME
                    // download.
                    Utils.delete(filesDir);
                    // The download brings back the default presets, so the switch reads off.
                    mPreferences.edit().putBoolean("newGraphics", false).apply();
                    Config.loadType = Config.eLoadType.GAME;
                    Utils.changeActivity(new LoadActivity());
                }
            });
            builder.setNegativeButton("Нет", null);
            AlertDialog alert = builder.create();
            // Button styling waits for onShow because AlertDialog.getButton returns null until the
            // dialog has been shown.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setTextColor(getResources().getColor(android.R.color.white));
                    positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
                    positiveButton.invalidate();
                    Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(getResources().getColor(android.R.color.white));
                    negativeButton.setTypeface(Typeface.DEFAULT_BOLD);
                    negativeButton.invalidate();
                }
            });
            alert.show();
        });
        RadioButton newGraphicsOn = findViewById(R.id.brp_launcher_settings_new_graphics_on);
        RadioButton newGraphicsOff = findViewById(R.id.brp_launcher_settings_new_graphics_off);
        // Only the on state is applied from the preference here.
        if(mPreferences.getBoolean("newGraphics", false)){
            newGraphicsOn.setChecked(true);
        }
        // Both buttons share one handler, which looks only at whether the on button is checked, so
        // it acts the same whichever button fired.
        newGraphicsOn.setOnCheckedChangeListener((compoundButton, b) -> updateRBs(newGraphicsOn, newGraphicsOff, "newGraphics"));
        newGraphicsOff.setOnCheckedChangeListener((compoundButton, b) -> updateRBs(newGraphicsOn, newGraphicsOff, "newGraphics"));
        backBtn.setOnClickListener(v -> back());
        // Saves on Done or Next even without an underscore; the toast is only a warning. Returning
        // false lets the keyboard's default action run.
        mNickName.setOnEditorActionListener((textView, actionId, keyEvent) -> {

            // If ime done or next action listener is called
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                final Editable editableText = mNickName.getText();
                if (editableText != null && mSettingsFile != null) {
                    if (!editableText.toString().contains("_")) {
                        Toast.makeText(this, "Ник-нейм должен содержать символ «_»", Toast.LENGTH_LONG).show();
                    }
                    try {
                        mSettingsFile.put("client", "name", editableText);
                        mSettingsFile.store();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        });
    }

    /**
     * The name is always written first, so leaving with an invalid name still stores it. The
     * screen changes to MainActivity only when the text contains an underscore; otherwise the
     * player stays here with a toast.
     */
    private void back() {
        if (mSettingsFile != null) {
            try {
                mSettingsFile.put("client", "name", mNickName.getText().toString());
                mSettingsFile.store();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!mNickName.getText().toString().contains("_")) {
            Toast.makeText(this, "Ник-нейм должен содержать символ \"_\"", Toast.LENGTH_LONG).show();
        } else runOnUiThread(() -> Utils.changeActivity(new MainActivity()));
    }

    /**
     * Turning the switch on parks the current gta_sa.set as gta_sa_def.set and makes gta_fps.set
     * the new gta_sa.set. Turning it off does the reverse, so the inactive preset always keeps its
     * own name. Each target path is the folder left by replace plus a name starting with a slash,
     * and File collapses the doubled separator.
     */
    private void updateRBs(RadioButton on, RadioButton off, String settings) {
        if (on.isChecked()) {
            on.setTextColor(getResources().getColor(R.color.white));
            off.setTextColor(getResources().getColor(R.color.settings_off));
            off.setChecked(false);
            File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/gta_sa.set");
            File newFile = new File(file.getAbsolutePath().replace(file.getName(), "") + "/gta_sa_def.set");
            try {
                // moveFile throws IOException when the source is missing or the target already
                // exists. The error is only printed, and the next move and the preference write
                // still run.
                org.apache.commons.io.FileUtils.moveFile(new File(getExternalFilesDir(null).getAbsolutePath() + "/gta_sa.set"), newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            File fileReplace = new File(getExternalFilesDir(null).getAbsolutePath() + "/gta_fps.set");
            File newFileReplace = new File(fileReplace.getAbsolutePath().replace(fileReplace.getName(), "") + "/gta_sa.set");
            try {
                org.apache.commons.io.FileUtils.moveFile(new File(getExternalFilesDir(null).getAbsolutePath() + "/gta_fps.set"), newFileReplace);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPreferences.edit().putBoolean(settings, true).apply();
        } else {
            on.setTextColor(getResources().getColor(R.color.settings_off));
            off.setTextColor(getResources().getColor(R.color.white));
            off.setChecked(true);
            File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/gta_sa.set");
            File newFile = new File(file.getAbsolutePath().replace(file.getName(), "") + "/gta_fps.set");
            try {
                org.apache.commons.io.FileUtils.moveFile(new File(getExternalFilesDir(null).getAbsolutePath() + "/gta_sa.set"), newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            File fileReplace = new File(getExternalFilesDir(null).getAbsolutePath() + "/gta_sa_def.set");
            File newFileReplace = new File(fileReplace.getAbsolutePath().replace(fileReplace.getName(), "") + "/gta_sa.set");
            try {
                org.apache.commons.io.FileUtils.moveFile(new File(getExternalFilesDir(null).getAbsolutePath() + "/gta_sa_def.set"), newFileReplace);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPreferences.edit().putBoolean(settings, false).apply();
        }
    }

    /**
     * System back goes through back(), so it saves the name and keeps the player on this screen
     * while the name lacks an underscore.
     */
    @Override
    public void onBackPressed() {
        back();
    }
}
