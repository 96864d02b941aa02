/*
 * Shows a full-screen dialog where the user types sticker text, picks its color and transparency
 * on a color slider, and cycles through TrueType fonts kept in a StickerKade/Fonts folder on
 * external storage. The font list is built once, when the class loads, and a bundled font is
 * copied in if the folder is missing or empty. show() packs the text, color and font path into the
 * arguments, and onViewCreated applies them and wires up the slider, the font button and the done
 * button. On done, the dialog closes and the listener gets the text, color, typeface and path. A
 * font path of "NULL" stands for the default typeface.
 */
package com.md.stickerkade.maker.editor;

import android.app.Dialog;
import android.app.Service;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.md.stickerkade.R;
import com.md.stickerkade.StickersApp;
import com.md.stickerkade.utils.FileUtils;
import com.md.stickerkade.utils.fontreader.FontFileReader;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TextEditorDialogFragment extends DialogFragment {

    public static final String TAG = "TextEditorDialogFragment";
    public static final String EXTRA_INPUT_TEXT = "extra_input_text";
    public static final String EXTRA_COLOR_CODE = "extra_color_code";
    public static final String EXTRA_FONT_PATH = "extra_font_path";
    /**
     * Current text color as ARGB, seeded from the arguments, rewritten by the slider and passed to
     * onDone.
     */
    private int mColorCode;
    private String mFontPath;
    /**
     * Position in fonts used for cycling. It only grows, and modulo is applied when it is read, so
     * with 3 fonts an index of 4 selects fonts.get(1).
     */
    private int mFontIndex;
    private EditText mAddTextEditText;
    private InputMethodManager mInputMethodManager;
    private TextView mAddTextDoneTextView; // Done
    private TextView mAddTextFontTextView;  // fonts
    private TextEditor mTextEditor;
    /**
     * Shared by all instances and filled once in the static block, so fonts added to the folder
     * later appear only after the class is loaded again.
     */
    private static final ArrayList<String> fonts;

    static {
        fonts = getFonts();
    }

    public interface TextEditor {
        void onDone(String inputText, int colorCode, Typeface fontTypeface, String fontPath);
    }

    /**
     * The listener is not part of the arguments, so it must be set with setOnTextEditorListener. A
     * fragment recreated by the system has none, and then done reports nothing.
     */
    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity, @NonNull String inputText, @ColorInt int colorCode,  @NonNull String fontPath){
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        args.putString(EXTRA_FONT_PATH, fontPath);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity){
        // Starts with empty text, white from resources, and the "NULL" path for the default
        // typeface.
        return show(appCompatActivity, "", ContextCompat.getColor(appCompatActivity, R.color.white),"NULL");
    }

    /**
     * Stretches the dialog window to full screen and clears its background, so only the inflated
     * layout is drawn.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_text_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAddTextEditText = view.findViewById(R.id.add_text_edit_text);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        mAddTextDoneTextView = view.findViewById(R.id.add_text_done_tv);
        mAddTextEditText.requestFocus();
        mAddTextEditText.setText(getArguments().getString(EXTRA_INPUT_TEXT));
        mColorCode = getArguments().getInt(EXTRA_COLOR_CODE);
        mAddTextEditText.setTextColor(mColorCode);
        // SHOW_FORCED opens the keyboard as soon as the view is ready, together with the focus
        // request above.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        mAddTextFontTextView = view.findViewById(R.id.fonts_radio);
        mFontPath = getArguments().getString(EXTRA_FONT_PATH);

        // "NULL" is the sentinel for the default typeface. It, or a path not in the list (indexOf
        // gives -1), makes the first font click move to index 0.
        mFontIndex = -1;
        if(!"NULL".equals(mFontPath)) {
           mFontIndex = fonts.indexOf(mFontPath);
        }

        // Shows the starting font's name on the button and applies its typeface to the edit field.
        setFonts();

        // The slider keeps color and alpha apart, so the color is rebuilt without alpha. The alpha
        // bar position is inverted, so opaque 255 gives position 0 and alpha 200 gives 55.
        int myColor = Color.rgb(Color.red(mColorCode), Color.green(mColorCode), Color.blue(mColorCode));
        int myAlphaValue = 255 - Color.alpha(mColorCode);
        //get instance of ColorSlider widget that is used to change text color
        ColorSeekBar colorSeekBar = view.findViewById(R.id.color_slider_add_text);
        //get color from the slider and apply it to text color
        colorSeekBar.setOnColorChangeListener((position, alpha, color) -> {
            // Inverts the slider alpha again, so position 55 becomes alpha 200, keeping the round
            // trip symmetric.
            mColorCode = Color.argb(255 - alpha, Color.red(color), Color.green(color), Color.blue(color));
            mAddTextEditText.setTextColor(mColorCode);
        });
        // The starting color and alpha are pushed into the slider only once it reports that its
        // setup is done.
        colorSeekBar.setOnInitDoneListener(new ColorSeekBar.OnInitDoneListener() {
            @Override
            public void done() {
                colorSeekBar.setColor(myColor);
                colorSeekBar.setAlphaBarPosition(myAlphaValue);
            }
        });
        // make a done button listener and hide keyboard and notify the action to the parent activity through interface
        mAddTextDoneTextView.setOnClickListener(v -> {
            // The keyboard is hidden with the button's window token before dismissing. The text is
            // read afterwards, from the view that still holds it.
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            dismiss();
            String inputText = mAddTextEditText.getText().toString();
            // Empty text closes the dialog without any callback.
            if (!TextUtils.isEmpty(inputText) && mTextEditor != null) {
                Typeface typeface = Typeface.DEFAULT;
                if(!"NULL".equals(mFontPath)){
                    // A typeface is built afresh from the chosen path for the listener, in the
                    // same way setFonts builds one for display.
                    typeface = Typeface.createFromFile(mFontPath);
                }

                mTextEditor.onDone(inputText, mColorCode,typeface , mFontPath);
            }
        });

        // cycle through the available fonts on each click
        mAddTextFontTextView.setOnClickListener(v -> {
           // Skips cycling when no fonts were found, which also avoids a modulo by zero. From the
           // -1 start, the first click selects index 0.
           if(fonts.size() > 0){
              mFontIndex = mFontIndex + 1;
              mFontPath = fonts.get(mFontIndex%fonts.size());
              setFonts();
           }
        });
    }


    /**
     * Paints the text with a two-stop linear gradient running diagonally from the origin to (text
     * width, text size), clamped beyond those ends. The width is measured once, so text typed
     * later keeps the old span.
     */
    private void setTextGradient(int color1, int color2){

        float textWidth = mAddTextEditText.getPaint().measureText(mAddTextEditText.getText().toString());
        Shader textShader=new LinearGradient(0, 0,textWidth, mAddTextEditText.getTextSize(),
               new int[]{
                        color1,
                        color2,
                },
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        mAddTextEditText.getPaint().setShader(textShader);
    }

    /**
     * Labels the font button with the current font's name and applies its typeface to both the
     * button and the edit field.
     */
    private void setFonts(){
        if("NULL".equals(mFontPath)){

            mAddTextFontTextView.setText(getString(R.string.font_default));
            Typeface font = Typeface.DEFAULT;
            mAddTextFontTextView.setTypeface(font);
            mAddTextEditText.setTypeface(font);

        } else {

            File file = new File(mFontPath);
            // Fallback label: the file name with every ".ttf" removed, which is case-sensitive.
            // The full name read from the font file replaces it, unless reading throws an
            // IOException.
            String fileNameWithOutExt = file.getName().replace(".ttf","");

            try {
                FontFileReader fontFileReader = FontFileReader.readTTF(mFontPath);
                fileNameWithOutExt = fontFileReader.getFullName();
            } catch (IOException e) {
                e.printStackTrace();
            }

            mAddTextFontTextView.setText(fileNameWithOutExt);
            Typeface myCustomFont = Typeface.createFromFile(file);
            mAddTextFontTextView.setTypeface(myCustomFont);
            mAddTextEditText.setTypeface(myCustomFont);
        }

    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        mTextEditor = textEditor;
    }

    /**
     * Lists the font files as absolute paths, in the order listFiles returns them, to back the
     * cycling in the font button.
     */
    private static  ArrayList<String> getFonts() {
        ArrayList<String> f = new ArrayList<>();

        File folder= new File(Environment.getExternalStorageDirectory().getPath() + "/StickerKade/Fonts");
        File[] listOfFiles = folder.listFiles();

        // When the folder is missing or empty, it is made and the default font is copied and
        // listed. Otherwise the list holds exactly the matching files found, and may be empty.
        if(listOfFiles == null || listOfFiles.length == 0){
            FileUtils.dirChecker(Environment.getExternalStorageDirectory().getPath() + "/StickerKade/Fonts");
            String path = Environment.getExternalStorageDirectory().getPath() + "/StickerKade/Fonts/Nahid.ttf";
            // The bundled font is copied under the name Nahid.ttf only when that file is absent,
            // so an existing copy is kept.
            if (!new File(path).exists()) { // copy the bundled default font if missing
                try {
                    copyAssetFile("nahid.ttf", path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The path is listed even if the copy failed.
            f.add(path);
        } else{
            for (File file : listOfFiles) {
                // The match ignores case and checks for ".ttf" anywhere in the path, not only at
                // the end, so "a.TTF" is listed and folders are skipped.
                if (file.isFile() && file.getAbsolutePath().toLowerCase().contains(".ttf")) {
                    f.add(file.getAbsolutePath());
                }
            }
        }
        return f;
    }

    /**
     * This reads the app's assets, since it runs as the class loads, before any activity is at hand.
     * It copies in 1024-byte chunks until read returns 0 or -1.
     */
    private static void copyAssetFile(String srcAssetFileName, String destFileAbsoluteFileName)
            throws IOException {

        InputStream in = null;
        OutputStream out = null;

        in = StickersApp.getInstance().getAssets().open(srcAssetFileName);
        // FileOutputStream creates or truncates the destination. The Fonts folder was created by
        // dirChecker before this call.
        out = new FileOutputStream(destFileAbsoluteFileName);
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();

    }
}
