/*
 * Shows a full-screen dialog for typing text and picking its colour and font, then hands the
 * result to a listener when the done view is tapped. newInstanceWithText puts the start text and
 * colour into the arguments bundle, sets the shared static typeface and shows the fragment at
 * once. onViewCreated reads them back, wires the views and asks AppUtils for fonts, which fill a
 * horizontal list whose picks change the typeface. Colour comes from a colour-picker dialog, and
 * callers attach the listener with setListener on the returned fragment.
 */
package com.callavex.women.salawar.photo.suit.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.adapters.FontAdapter;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;

public class AddTextDialogFragment extends DialogFragment {

    public static final String TAG = AddTextDialogFragment.class.getSimpleName();

    AppUtils appUtils;

    Activity hostActivity;

    /**
     * Static, so one font is shared by every instance and outlives the dialog: the last font
     * picked becomes the start font of the next dialog opened through newInstance, and it is the
     * font submitText reports.
     */
    public static Typeface typeface = null;
    ProgressBar progressBar;
    FontAdapter fontAdapter;

    RecyclerView fontRecycler;

    private InputMethodManager inputMethodManager;
    private TextView colorButton, doneView;
    private EditText editText;

    private OnTextAddedListener listener;
    /**
     * Colour reported to the listener; it starts as the bundle's colour and changes only when the
     * picker's OK button is pressed.
     */
    private int selectedColor;

    public interface OnTextAddedListener {
        void onTextAdded(String text, int color, Typeface typeface);
    }

    public AddTextDialogFragment() {
        // Required empty public constructor
    }

    private void showColorPicker() {

        try {
            ColorPickerDialogBuilder colorPickerDialogBuilder = ColorPickerDialogBuilder.with(getActivity());
            colorPickerDialogBuilder.setTitle("Choose color");
            // The picker always opens on this fixed colour resource, not on the current
            // selectedColor.
            colorPickerDialogBuilder.initialColor(ContextCompat.getColor(requireContext(), R.color.textLightIndigo));

            colorPickerDialogBuilder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
            colorPickerDialogBuilder.density(12);
            // Live selection changes are ignored; only the OK button applies a colour.
            colorPickerDialogBuilder.setOnColorSelectedListener(color -> {

            });
            colorPickerDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, color, allColors) -> onColorSelected(dialog, color, allColors));
            colorPickerDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            });
            colorPickerDialogBuilder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadFonts(){
        ArrayList<Typeface> typefaces = appUtils.loadFonts();
        // With a null or empty list no adapter is set and the progress bar stays visible.
        if(typefaces!=null && typefaces.size()>0) {
            try{
                getActivity().runOnUiThread(()->showFonts(typefaces));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // The hint takes the colour too, so an empty field still shows it.
        editText.setTextColor(selectedColor);
        editText.setHintTextColor(selectedColor);
        this.selectedColor = selectedColor;
    }

    private void showFonts(ArrayList<Typeface> fonts){
        try {
            progressBar.setVisibility(View.GONE);
            fontAdapter = new FontAdapter(getActivity(), fonts);
            // Each pick from the adapter goes through applyTypeface, which drops a null font.
            fontAdapter.setFontSelectListener(this::applyTypeface);
            fontRecycler.setAdapter(fontAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyTypeface(Typeface font) {
        // editText is null until onViewCreated has run, so a pick before then changes nothing.
        if (font != null && editText != null) {
            typeface = font;
            editText.setTypeface(typeface);
        }
    }

    private void submitText(View v) {
        // Uses the done view's window token to close the keyboard that onViewCreated forced open.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        dismiss();
        String inputText = editText.getText().toString();
        // Empty text or no listener means nothing is sent, though the dialog is already dismissed.
        if (!TextUtils.isEmpty(inputText) && listener != null) {
            listener.onTextAdded(inputText, selectedColor, typeface);
        }
    }

    private void onColorButtonClick(View v) {
        showColorPicker();
    }

    public static AddTextDialogFragment newInstance(@NonNull AppCompatActivity activity) {
        // Starts with empty text, the white colour resource and whatever font the static typeface
        // holds.
        return newInstanceWithText(activity, "", ContextCompat.getColor(activity, R.color.white), typeface);
    }

    public static AddTextDialogFragment newInstanceWithText(
            @NonNull AppCompatActivity activity,
            @NonNull String inputText,
            @ColorInt int color, @NonNull Typeface tf) {

        Bundle args = new Bundle();
        // These keys must match the ones onViewCreated reads back.
        args.putString("extra_input_text", inputText);
        args.putInt("extra_color_code", color);
        // Writes the static field, so this font also becomes the start font of later dialogs.
        typeface = tf;
        AddTextDialogFragment fragment = new AddTextDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saladd_text_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart because the dialog and its window exist by then; the window fills
            // the screen with a transparent background.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        try {
            // All setup shares one try block, so an exception part way leaves the later steps
            // undone, such as the click listeners.
            hostActivity = requireActivity();
            appUtils = new AppUtils(hostActivity);
            appUtils.logModuleEvent("Text dialog");
            editText = v.findViewById(R.id.add_text_edit_text);
            editText.requestFocus();

            progressBar = v.findViewById(R.id.pb_fonts);
            colorButton = v.findViewById(R.id.tv_add_color);
            inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            this.doneView = v.findViewById(R.id.add_text_done_tv);
            fontRecycler = v.findViewById(R.id.add_text_color_picker_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);

            fontRecycler.setLayoutManager(layoutManager);
            fontRecycler.setHasFixedSize(true);
            // Fonts are requested before the saved text and colour are applied; showFonts hides
            // the progress bar.
            loadFonts();
            editText.setText(getArguments().getString("extra_input_text"));
            selectedColor = getArguments().getInt("extra_color_code");
            editText.setTextColor(selectedColor);
            // A null typeface leaves the default font; otherwise the last font picked in any
            // dialog is applied.
            editText.setTypeface(typeface);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as submitText does.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            doneView.setOnClickListener(v1 -> submitText(v1));
            colorButton.setOnClickListener(v1 -> onColorButtonClick(v1));
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setListener(OnTextAddedListener listener) {
        this.listener = listener;
    }
}
