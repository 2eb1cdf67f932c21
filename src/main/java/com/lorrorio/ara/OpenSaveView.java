/*
 * Lets the user keep named copies of the settings held in Global's arrays as fixed 355-byte ".ARA"
 * files in one storage folder, and open, overwrite, rename or delete them. onCreate picks the
 * folder, lists the matching files and wires a save-as button. Tapping a listed file sets
 * ModifyFile and shows a five-button action menu. Open copies file bytes back into Global, and
 * Save packs Global's arrays plus a language byte into the file; both end the activity on success.
 * The press-tracking fields rect and Pressed are shared by the save-as button and the menu
 * buttons, and GetName serves both save-as and rename.
 */
package com.lorrorio.ara;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class OpenSaveView extends AppCompatActivity {

    /**
     * Names of the listed files with ".ARA" removed; only Scan_Files fills it, and it clears it
     * first.
     */
    private ArrayAdapter<String> SavedFiles;
    ListView FilesListView;
    /**
     * Shared between the save-as button and Click. It is set on ACTION_DOWN, cleared when the
     * finger leaves rect, and read on ACTION_UP, so a release outside the control does nothing.
     */
    boolean Pressed;
    Button SaveAs;
    /**
     * Bounds of the pressed view in its parent's coordinates, recorded on ACTION_DOWN and tested
     * on each ACTION_MOVE.
     */
    private Rect rect;
    /**
     * Folder that is scanned at start and again after a rename or delete; it follows the same path
     * rule as every file path built here.
     */
    File currentDir;
    AlertDialog Dialog;
    Button Button0;
    Button Button1;
    Button Button2;
    Button Button3;
    Button Button4;
    /**
     * Target of Open, Save, Rename and Delete; set by a list tap or by the save-as branch of
     * GetName.
     */
    File ModifyFile;
    /**
     * Name as shown in the list, without extension; it also prefills the rename box.
     */
    String FileName;
    /**
     * Input box of the dialog GetName showed most recently; the OK handler reads its text when
     * pressed.
     */
    EditText textBox;



    /**
     * Handles a tap on a listed file. It rebuilds the file's full path, then shows a menu of
     * full-width buttons that call Open, Save, Rename and Delete, plus one that only closes the
     * menu.
     */
    private final AdapterView.OnItemClickListener ClickFile = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            FileName=(String)FilesListView.getItemAtPosition(position);
            // From API 26 on, files live in the app's own external files folder; earlier releases
            // use the root of external storage. The same rule is repeated wherever a path is
            // built, so a tapped entry resolves to the folder Scan_Files listed.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String Path = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
                // The extension stripped for display is added back here, e.g. the entry "Song"
                // becomes "<folder>/Song.ARA".
                ModifyFile=new File(Path + File.separator+ FileName + ".ARA");
            }
            else {
                ModifyFile=new File(Environment.getExternalStorageDirectory() + File.separator+ FileName + ".ARA");
            }

            AlertDialog.Builder builder0 = new AlertDialog.Builder(OpenSaveView.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            final TextView title = new TextView(OpenSaveView.this);
            // The tapped name is also kept in Global.Stmp before it is used as the menu title.
            Global.Stmp = FileName;
            title.setText(Global.Stmp);
            title.setPadding(0,30,0,20);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.BLACK);
            title.setTextSize(18);
            title.setTypeface(Global.twB);
            title.setBackgroundColor(Color.WHITE);
            builder0.setCustomTitle(title);

            LinearLayout Glayout = new LinearLayout(OpenSaveView.this);
            Glayout.setOrientation(LinearLayout.VERTICAL);
            Glayout.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams buttonWidthParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonWidthParam.setMargins(0, 0, 0, 0);

            LinearLayout.LayoutParams DivWidthParam;
            // A full-width view 1 pixel high, placed between buttons, draws each separator line.
            DivWidthParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

            View mDivider1 = new View(OpenSaveView.this);
            mDivider1.setBackgroundColor(Color.BLACK);

            View mDivider2 = new View(OpenSaveView.this);
            mDivider2.setBackgroundColor(Color.BLACK);

            View mDivider3 = new View(OpenSaveView.this);
            mDivider3.setBackgroundColor(Color.BLACK);

            View mDivider4 = new View(OpenSaveView.this);
            mDivider4.setBackgroundColor(Color.BLACK);

            Button0 = new Button(OpenSaveView.this);
            Button0.setGravity(Gravity.CENTER);
            Button0.setText(Global.GetString("T0407"));
            Button1 = new Button(OpenSaveView.this);
            Button1.setGravity(Gravity.CENTER);
            Button1.setText(Global.GetString("T0408"));
            Button2 = new Button(OpenSaveView.this);
            Button2.setGravity(Gravity.CENTER);
            Button2.setText(Global.GetString("T0406"));
            Button3 = new Button(OpenSaveView.this);
            Button3.setGravity(Gravity.CENTER);
            Button3.setText(Global.GetString("T0409"));
            Button4 = new Button(OpenSaveView.this);
            Button4.setGravity(Gravity.CENTER);
            Button4.setText(Global.GetString("T0404"));

            Button0.setBackgroundColor(Color.WHITE);
            Button0.setTextColor(0xFF007AFF);
            Button1.setBackgroundColor(Color.WHITE);
            Button1.setTextColor(0xFF007AFF);
            Button2.setBackgroundColor(Color.WHITE);
            Button2.setTextColor(0xFF007AFF);
            Button3.setBackgroundColor(Color.WHITE);
            Button3.setTextColor(0xFF007AFF);
            Button4.setBackgroundColor(Color.WHITE);
            Button4.setTextColor(0xFF007AFF);

            Button0.setTypeface(Global.twR);
            Button0.setTextSize(18);
            Button1.setTypeface(Global.twR);
            Button1.setTextSize(18);
            Button2.setTypeface(Global.twR);
            Button2.setTextSize(18);
            Button3.setTypeface(Global.twR);
            Button3.setTextSize(18);
            // Only the last entry, which just closes the menu, uses the bold typeface.
            Button4.setTypeface(Global.twB);
            Button4.setTextSize(18);

            Glayout.addView(Button0,buttonWidthParam);
            Glayout.addView(mDivider1, DivWidthParam);
            Glayout.addView(Button1,buttonWidthParam);
            Glayout.addView(mDivider2, DivWidthParam);
            Glayout.addView(Button2,buttonWidthParam);
            Glayout.addView(mDivider3, DivWidthParam);
            Glayout.addView(Button3,buttonWidthParam);
            Glayout.addView(mDivider4, DivWidthParam);
            Glayout.addView(Button4,buttonWidthParam);

            builder0.setView(Glayout);

            Dialog = builder0.create();
            Dialog.show();
            // A transparent window background leaves only the white title and buttons visible.
            Objects.requireNonNull(Dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Looks up the platform's title divider by resource name; if no such view is found the
            // step is skipped, otherwise the divider is hidden.
            int dividerId = Dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = Dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }

            // Click turns the raw touch stream into a single press. Returning false leaves the
            // event unconsumed, so the button's own touch handling still runs.
            Button0.setOnTouchListener((v, event1) -> {
                if (Click(v, event1,Button0)){
                    // The menu is closed first, as Open and Save finish the activity on success.
                    Dialog.dismiss();
                    Open();
                }
                return false;
            });

            Button1.setOnTouchListener((v, event1) -> {
                if (Click(v, event1,Button1)){
                    Dialog.dismiss();
                    Save();
                }
                return false;
            });

            Button2.setOnTouchListener((v, event1) -> {
                if (Click(v, event1,Button2)){
                    // Rename and Delete open their own dialogs, so this menu is closed rather than
                    // left behind.
                    Rename();
                    Dialog.dismiss();
                }
                return false;
            });

            Button3.setOnTouchListener((v, event1) -> {
                if (Click(v, event1,Button3)){
                    Delete();
                    Dialog.dismiss();
                }
                return false;
            });

            // This entry only closes the menu.
            Button4.setOnTouchListener((v, event1) -> {
                if (Click(v, event1,Button4)){
                    Dialog.dismiss();
                }
                return false;
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_save_view);

        // Each list row is inflated from file_list, and its text goes into the TextView with id
        // text1.
        SavedFiles = new ArrayAdapter<>(OpenSaveView.this,R.layout.file_list, R.id.text1);
        FilesListView = findViewById(R.id.SavedFiles);

        if (FilesListView != null) {
            FilesListView.setAdapter(SavedFiles);
            FilesListView.setOnItemClickListener(ClickFile);
            FilesListView.setVerticalScrollBarEnabled(false);
        }

        SaveAs = findViewById(R.id.OpenSaveSaveas);
        // Same press logic as Click, without the color feedback: the save-as prompt opens only if
        // the finger is lifted without having left the button's bounds.
        SaveAs.setOnTouchListener((v, event) -> {
            if( event.getAction()==MotionEvent.ACTION_DOWN ){
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                Pressed=true;
            }

            if( event.getAction()==MotionEvent.ACTION_MOVE ){
                // getX and getY are relative to the view, so adding its left and top moves the
                // point into the parent coordinates rect was stored in. For example, with the
                // button's left edge at 100 and a touch at x 30, the point tested is 130.
                if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    Pressed = false;
                }
            }

            if( event.getAction()==MotionEvent.ACTION_UP ){
                if (Pressed){
                    // Mode 0 makes GetName start with an empty box and create a new file on OK.
                    GetName(Global.GetString("T0403"), Global.GetString("T0410"), 0);
                }
            }
            return false;
        });

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String Path = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
            currentDir = new File(Path);
        }
        else {
            currentDir = new File(Environment.getExternalStorageDirectory() + "");
        }

        if (!currentDir.exists()) {
            // The mkdirs result is kept only in Global.Btmp.
            Global.Btmp=currentDir.mkdirs();
        }

        // Fills the list once on start; later refreshes come from the rename and delete handlers.
        Scan_Files(currentDir);

        Style(R.id.OpenSaveTitle, Global.GetString("T0401"), 18,true,0);
        Style(R.id.OpenSaveSaveas, Global.GetString("T0403"), 16,false,0);
        Style(R.id.textView11, Global.GetString("T0402"), 16,false,0);

    }

    /**
     * Applies text, size and the shared bold or regular typeface to a TextView by id, and returns
     * quietly if the view is missing. An empty str or a zero Tsize leaves that property unchanged.
     * A non-zero margin shifts the view up and adds the same space below, e.g. margin 5 gives top
     * -5 and bottom 5; every call here passes 0.
     */
    public void Style(int id, String str , float Tsize ,boolean B, int margin){

        final TextView TextV = findViewById(id);
        if (TextV==null) return;

        if (str.length()!=0) TextV.setText(str);
        if (Tsize!=0) TextV.setTextSize(Tsize);

        if (B) {
            TextV.setTypeface(Global.twB);
        }
        else {
            TextV.setTypeface(Global.twR);
        }

        if (margin!=0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin * -1, 0, margin);
            TextV.setLayoutParams(params);
            TextV.invalidate();
        }
    }

    private void Scan_Files(File mCurrentPath) {
        // listFiles returns null when the path cannot be listed as a directory. Because the
        // adapter is cleared first, the list then shows empty.
        File[] files = mCurrentPath.listFiles();
        SavedFiles.clear();
        if (files==null) return;

        for (File file : files) {
            // A file is listed only if it is exactly 355 bytes, the size Save writes, and ends in
            // ".ARA", which the click handler appends again.
            if (!file.isDirectory() && file.length()==355L && file.getName().endsWith(".ARA")) {
                String filename = file.getName();
                filename=filename.replace(".ARA","");
                SavedFiles.add(filename);
            }
        }
    }

    /**
     * Loads the chosen file into Global and leaves the screen. Only bytes 55 to 310 are read into
     * Global.Rd3, one value per byte.
     */
    private void Open(){
        byte[] schar = new byte[355];
        int i;
        try {
            if (ModifyFile.exists()&&(ModifyFile.length()==355L)) {
                InputStream in = new FileInputStream(ModifyFile);
                in.read(schar);
                in.close();
            }
            // A file gone or changed since the listing is not loaded.
            else return;
        }
        catch (IOException e) {
            return;
        }

        for (i=0;i<256;i++) {
            // Masking with 0xFF makes each value unsigned, 0 to 255; e.g. byte -1 becomes 255.
            Global.Rd3[i] = (char)(schar[i+55] & 0xFF);
        }

        // Global.LoadRd3 runs only after all 256 values are in place.
        Global.LoadRd3();

        // When Global.Connected is set, both upload flags are raised; otherwise Global.Invalidate
        // is set to 11 instead.
        if (Global.Connected){
            Global.Upload=true;
            Global.Upload2=true;
        }
        else Global.Invalidate=11;

        finish();
    }

    /**
     * Because the activity finishes on stop, it never stays on the back stack once hidden, and
     * reopening it rebuilds the list from disk.
     */
    @Override
    public void onStop() {
        super.finish();
        super.onStop();
    }

    /**
     * Shows a text prompt used both for save-as (i 0) and for rename (i 1). With 0, the box starts
     * empty; OK creates the named file, and Save then fills it. With 1, the box is prefilled with
     * FileName; OK renames ModifyFile and rescans the list. In both modes the typed text plus
     * ".ARA" becomes the file name.
     */
    private void GetName(String title, String OK, int i) {

        String str;
        AlertDialog.Builder builder = new AlertDialog.Builder(OpenSaveView.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);

        final TextView title1 = new TextView(OpenSaveView.this);
        title1.setText(title);
        title1.setPadding(0,30,0,20);
        title1.setGravity(Gravity.CENTER);
        title1.setTextColor(Color.BLACK);
        title1.setTextSize(18);
        title1.setTypeface(Global.twB);
        builder.setCustomTitle(title1);

        builder.setCancelable(true);

        LinearLayout HGLayout = new LinearLayout(OpenSaveView.this);
        HGLayout.setOrientation(LinearLayout.VERTICAL);
        HGLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams ltParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ltParam.setMargins(10, 20, 10, 0);

        textBox = new EditText(OpenSaveView.this);
        textBox.setGravity(Gravity.CENTER);
        textBox.setInputType(InputType.TYPE_CLASS_TEXT);
        textBox.setBackgroundColor(Color.LTGRAY);
        textBox.setTypeface(Global.twR);
        textBox.setTextSize(16);
        if (i==1) {
            str = FileName;
        }
        else str="";
        textBox.setText(str);
        HGLayout.addView(textBox,ltParam);

        builder.setView(HGLayout);

        // i is captured by the lambda, so OK applies the mode chosen when the dialog was opened.
        builder.setPositiveButton(OK, (dialog, id) -> {
            if (i==1){
                File NewFile;
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
                    String Path = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
                    NewFile=new File(Path + File.separator+ textBox.getText().toString() + ".ARA");
                }
                else {
                    NewFile = new File(Environment.getExternalStorageDirectory() + File.separator + textBox.getText().toString() + ".ARA");
                }
                // The rename result goes only into Global.Btmp, and the list is rescanned either
                // way, so a failed rename simply leaves the old name shown.
                Global.Btmp=ModifyFile.renameTo(NewFile);
                Scan_Files(currentDir);
            }
            else {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
                    String Path = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
                    ModifyFile=new File(Path + File.separator+ textBox.getText().toString() + ".ARA");
                }
                else {
                    ModifyFile = new File(Environment.getExternalStorageDirectory() + File.separator + textBox.getText().toString() + ".ARA");
                }
                try {
                    // createNewFile makes an empty file when none exists, which lets Save's
                    // exists() check pass. An existing file is left in place, and Save overwrites
                    // it.
                    Global.Btmp=ModifyFile.createNewFile();
                } catch (IOException e) {
                    Global.Btmp=false;
                }

                // ModifyFile now points at the typed name, so Save writes there and then ends the
                // activity.
                Save();
            }

        });

        builder.setNegativeButton(Global.GetString("T0404"), (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = alertDialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // getButton is called after show(), when the dialog's buttons have been created.
        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setTextColor(0xFF007AFF);
        okButton.setTypeface(Global.twR);
        okButton.setTextSize(18);
        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTextColor(0xFF007AFF);
        cancelButton.setTypeface(Global.twR);
        cancelButton.setTextSize(18);

        // Focus goes to the box so the user can type at once.
        textBox.setFocusableInTouchMode(true);
        textBox.requestFocus();
    }

    /**
     * Packs the shared settings into 355 bytes and writes them over ModifyFile. Bytes 0-24 come
     * from Global.Rd1, 25-54 from Rd2 and 55-354 from Rd3, and then byte 354 is replaced by a
     * language code. Each value keeps only its low 8 bits, e.g. 300 is stored as 44.
     */
    private void Save() {
        byte[] settings= new byte[355];
        int i;

        for (i=0;i<25;i++) {
            settings[i] = (byte)(Global.Rd1[i] & 0xFF);
        }
        for (i=0;i<30;i++) {
            settings[i+25] = (byte)(Global.Rd2[i] & 0xFF);
        }
        for (i=0;i<300;i++) {
            settings[i+55] = (byte)(Global.Rd3[i] & 0xFF);
        }

        // The twelve codes map to 0-11 and are compared ignoring case. If Global.Language matches
        // none of them, byte 354 keeps the value copied from Rd3[299].
        if (Global.Language.equalsIgnoreCase("en"))  settings[354] = 0;
        if (Global.Language.equalsIgnoreCase("hu"))  settings[354] = 1;
        if (Global.Language.equalsIgnoreCase("kr"))  settings[354] = 2;
        if (Global.Language.equalsIgnoreCase("jp"))  settings[354] = 3;
        if (Global.Language.equalsIgnoreCase("es"))  settings[354] = 4;
        if (Global.Language.equalsIgnoreCase("de"))  settings[354] = 5;
        if (Global.Language.equalsIgnoreCase("ru"))  settings[354] = 6;
        if (Global.Language.equalsIgnoreCase("it"))  settings[354] = 7;
        if (Global.Language.equalsIgnoreCase("cz"))  settings[354] = 8;
        if (Global.Language.equalsIgnoreCase("fr"))  settings[354] = 9;
        if (Global.Language.equalsIgnoreCase("tc"))  settings[354] = 10;
        if (Global.Language.equalsIgnoreCase("pl"))  settings[354] = 11;


        try {
            // Nothing is written unless the file already exists; callers arrive with a listed file
            // or one just made by GetName. createNewFile on an existing file returns false and
            // changes nothing, and FileOutputStream then truncates and rewrites the file.
            if (ModifyFile.exists()) {
                Global.Btmp=ModifyFile.createNewFile();
                OutputStream out = new FileOutputStream(ModifyFile);
                out.write(settings);
                out.close();
            }
            else return;
        }
        catch (IOException e) {
            return;
        }
        // Reached only after a complete write; any failure returns earlier and leaves the screen
        // open.
        finish();
    }

    /**
     * Reuses GetName in mode 1, with its own title and OK label.
     */
    private void Rename() {
        GetName(Global.GetString("T0405"), Global.GetString("T0406"), 1);
    }

    /**
     * Asks for confirmation before deleting ModifyFile; the list is rescanned only when delete()
     * returns true.
     */
    private void Delete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(OpenSaveView.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        final TextView title = new TextView(OpenSaveView.this);
        title.setText(Global.GetString("T0265"));
        title.setPadding(0,30,0,20);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        builder.setCustomTitle(title);

        builder.setMessage(Global.GetString("T0411"));
        builder.setCancelable(true);

        builder.setPositiveButton(Global.GetString("T0409"), (dialog, id) -> {
            if (ModifyFile.delete()) Scan_Files(currentDir);
            dialog.cancel();
        });

        builder.setNegativeButton(Global.GetString("T0404"), (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Cancelable is turned off after show, so back presses and taps outside are ignored, and
        // only the two buttons close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = alertDialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // The confirm button is red and the cancel button blue; both use the same background
        // drawable.
        Button deleteButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        deleteButton.setTextColor(Color.RED);
        deleteButton.setTextSize(18);
        deleteButton.setTypeface(Global.twR);
        deleteButton.setBackgroundResource(R.drawable.messagebutton_background);

        Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setTextColor(0xFF007AFF);
        cancelButton.setTextSize(18);
        cancelButton.setTypeface(Global.twR);
        cancelButton.setBackgroundResource(R.drawable.messagebutton_background);

    }

    /**
     * Tracks one press on a menu button. The button turns gray on ACTION_DOWN, and it turns white
     * and is marked unpressed once the finger moves outside its bounds. Only an ACTION_UP for a
     * press that stayed inside returns true; every other event returns false, so each gesture
     * yields at most one true.
     */
    private boolean Click(View v, MotionEvent event,Button Button) {
        if( event.getAction()==MotionEvent.ACTION_DOWN ){
            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            Pressed=true;
            Button.setBackgroundColor(Color.GRAY);
        }

        if( event.getAction()==MotionEvent.ACTION_MOVE ){
            // The same coordinate shift as for the save-as button, from view-relative to parent
            // coordinates.
            if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                Pressed = false;
                Button.setBackgroundColor(Color.WHITE);
            }
        }

        if( event.getAction()==MotionEvent.ACTION_UP ){
            if (Pressed) {
                Button.setBackgroundColor(Color.WHITE);
                return true;
            }
        }
        return false;
    }
}
