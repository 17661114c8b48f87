/*
 * A full-screen dialog driven by a nested Builder shows either a message box or a text field, with
 * optional buttons and an optional confirmation checkbox, and can paint a blurred snapshot of the
 * activity behind it. The constructor copies the listeners and the cancel flag. onCreate inflates
 * the layout, captures and blurs the background if asked, and shows or wires views according to
 * the Builder flags. onStart focuses the text field and raises the keyboard. Every click on the
 * root, the content areas or the buttons goes to one onClick, which runs a listener and then
 * decides whether to dismiss. dismiss frees the blurred bitmap.
 */
package app.dialog.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qualetor.fileshredder.R;

/**
 * The dialog is its own click listener for the root, the content areas, the message view and both
 * buttons, and onClick tells them apart by view id.
 */
public class MessageDialog extends Dialog implements View.OnClickListener
{
    /**
     * The text field and warning view are passed on every click, even in message mode, so a
     * handler can read the input and write a warning into the open dialog.
     */
    public interface DialogButtonListener
    {
        public void onButtonClick(@NonNull MessageDialog dialog, @NonNull View button, @Nullable AppCompatEditText editText, @Nullable TextView warningText);
    }

    /**
     * A plain mutable settings holder that the dialog keeps by reference. onCreate and onClick
     * read its fields when they run, so changes made before the dialog is shown still take effect,
     * except for the listeners and the cancel flag, which the constructor copies.
     */
    public static class Builder
    {
        public Activity activity;
        public boolean blurBackground = false;
        public boolean hideButtons = false;
        /**
         * Selects the text-field layout and its title view, and makes the constructor force
         * dismissOnClick to false.
         */
        public boolean useEditText = false;
        public DialogButtonListener positiveListener, negativeListener;
        /**
         * Read on every button click, so a listener can change it before the dialog decides
         * whether to close.
         */
        public boolean dismissOnClick = true;
        /**
         * Masks the typed text as a password by default, and is applied only in text-field mode.
         */
        public int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        public String message;
        public String title;
        public String hint = "";

        /**
         * Passed to setCancelable by the constructor, which also gates whether a tap on the root
         * layout closes the dialog.
         */
        public boolean cancelable = true;
        /**
         * Shows only the positive button.
         */
        public boolean singleButton = false;

        /**
         * When set, the positive listener runs only while the checkbox is checked, and an
         * unchecked box keeps the dialog open.
         */
        public boolean requireConfirmation = false;
        /**
         * Applied as the checkbox label only when requireConfirmation is set; a null value leaves
         * the layout's own label.
         */
        public String confirmationText = "";

        public Builder(@NonNull Activity _activity)
        {
            this.activity = _activity;
        }
    }

    /**
     * onClick and onCreate read hideButtons, dismissOnClick, requireConfirmation and the display
     * flags from here.
     */
    public Builder builder;
    /**
     * Copied at construction, so assigning new listeners to the Builder afterwards does not reach
     * this dialog.
     */
    public DialogButtonListener positiveListener, negativeListener;
    /**
     * Points to this dialog and is passed to listeners as their dialog argument.
     */
    public MessageDialog dialog;
    public ImageButton positiveButton, negativeButton;
    public TextView messageText, titleText, warningText;
    public AppCompatEditText editText;
    public ConstraintLayout rootLayout, blurLayout;
    public AppCompatCheckBox confirmationCheckBox;

    /**
     * Mirrors the last value given to setCancelable; onClick checks it before closing on a root
     * tap.
     */
    public boolean cancelable = true;

    public Activity activity;

    /**
     * Kept so that dismiss can recycle the blurred bitmap; it stays null when no blur was drawn.
     */
    public BitmapDrawable blurredBackground;

    public MessageDialog(@NonNull Builder _builder)
    {
        super(_builder.activity, R.style.CustomAlertDialogThemeDoNotDim);
        this.activity = _builder.activity;
        this.positiveListener = _builder.positiveListener;
        this.negativeListener = _builder.negativeListener;
        this.builder = _builder;

        // onCreate stretches the window to full screen, so taps around the content land on the
        // root layout, whose click handler applies the cancel flag.
        setCanceledOnTouchOutside(true);
        setCancelable(_builder.cancelable);
        // A dialog with a text field stays open until its listeners dismiss it, so a warning about
        // the typed text can be shown in it.
        if (_builder.useEditText)
            _builder.dismissOnClick = false;
        // Assigned last, after the Builder has been applied.
        this.dialog = this;
    }

    /**
     * Each case either returns, which keeps the dialog open, or breaks to the dismiss at the end.
     * A root tap closes only when the dialog is cancelable. Taps on the content areas or the
     * message close only when the buttons are hidden, since those taps are then the way to close
     * from inside the box. Ids not listed here do nothing.
     */
    @Override
    public void onClick(@NonNull View view)
    {
        switch (view.getId())
        {
            case R.id.alert_dialog_qualetor_custom_alert_dialog_root:
                if (!cancelable)
                    return;
                else
                    break;
            case R.id.alert_dialog_qualetor_custom_alert_dialog_edittextbox_secondparent_constraintlayout:
            case R.id.alert_dialog_qualetor_custom_alert_dialog_message_box_secondparent_constraintlayout:
            case R.id.alert_dialog_qualetor_custom_alert_dialog_message_box_message:
                if (!builder.hideButtons)
                    return;
                else
                    break;
            // The listener always runs first. `dismissOnClick` then decides whether the dialog
            // closes.
            case R.id.alert_dialog_qualetor_custom_alert_dialog_negative_button:
                if (this.negativeListener != null)
                    this.negativeListener.onButtonClick(this.dialog, view, editText, warningText);

                if (!builder.dismissOnClick)
                    return;
                else
                    break;
            case R.id.alert_dialog_qualetor_custom_alert_dialog_positive_button:
                // The checkbox is consulted only when a positive listener is set; with no listener
                // the outcome depends on dismissOnClick alone.
                if (this.positiveListener != null)
                {
                    if (builder.requireConfirmation)
                    {
                        // An unchecked box returns at once, so the listener is skipped and the
                        // dialog stays open.
                        if (confirmationCheckBox.isChecked())
                        {
                            this.positiveListener.onButtonClick(this.dialog, view, editText, warningText);
                            if (!builder.dismissOnClick)
                                return;
                        }
                        else
                            return;
                    }
                    else
                        this.positiveListener.onButtonClick(this.dialog, view, editText, warningText);
                }

                // The positive path is also gated by `dismissOnClick`, so with it false neither
                // button closes the dialog.
                if (!builder.dismissOnClick)
                    return;
                else
                    break;
            default:
                return;
        }

        // Goes through the overridden dismiss, which recycles the blurred background first.
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog_qualetor_custom_alert_dialog);

        rootLayout = findViewById(R.id.alert_dialog_qualetor_custom_alert_dialog_root);
        blurLayout = findViewById(R.id.alert_dialog_qualetor_custom_alert_dialog_second_root_blurview);

        ConstraintLayout messageBoxLayout = findViewById(R.id.alert_dialog_qualetor_custom_alert_dialog_message_box_secondparent_constraintlayout);
        ConstraintLayout editTextLayout = findViewById(R.id.alert_dialog_qualetor_custom_alert_dialog_edittextbox_secondparent_constraintlayout);

        positiveButton = findViewById(R.id.alert_dialog_qualetor_custom_alert_dialog_positive_button);
        negativeButton = findViewById(R.id.alert_dialog_qualetor_custom_alert_dialog_negative_button);
        editText = findViewById(R.id.alert_dialog_qualetor_custom_alert_dialog_edittextbox_edittext);
        warningText = findViewById(R.id.alert_dialog_qualetor_custom_alert_dialog_edittextbox_wraning_text);
        // Each of the two layouts has its own title view, so the one picked here matches the mode
        // shown below.
        titleText = findViewById(this.builder.useEditText ? R.id.alert_dialog_qualetor_custom_alert_dialog_edittextbox_title : R.id.alert_dialog_qualetor_custom_alert_dialog_message_box_title);
        messageText = findViewById(R.id.alert_dialog_qualetor_custom_alert_dialog_message_box_message);

        confirmationCheckBox = findViewById(R.id.alert_dialog_qualetor_custom_alert_dialog_confirmation_checkbox);

        // A full-screen window lets the root layout cover the whole activity and catch taps around
        // the box.
        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The root gets a fixed ARGB color background, and its click listener handles taps around
        // the content.
        rootLayout.setBackground(new ColorDrawable(0xD9000000));
        rootLayout.setOnClickListener(this);

        // Stays transparent unless the blur below succeeds and replaces it.
        blurLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));

        // Captures the activity's first content child as it is drawn now, before this
        // full-screen dialog covers it; a root not laid out yet has nothing to blur.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0 /* So it only gets RootLayout */);
        // A width of 0 means the root has not been measured yet; the blur is skipped and the
        // transparent layer remains.
        if (builder != null && builder.blurBackground && rootView.getWidth() != 0)
        {
            Resources res = this.activity.getResources();

            // A full-size ARGB_8888 copy of the root view, drawn by rootView.draw onto a canvas
            // backed by this bitmap.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            rootView.draw(canvas);

            final Context context = this.activity.getApplicationContext();
            final int originalWidth, originalHeight;
            originalWidth = bitmap.getWidth();
            originalHeight = bitmap.getHeight();
            // Remembered so the blurred result can be scaled back to the captured size.
            Size originalSize = new Size(originalWidth, originalHeight);

            // Shrink so that the longer side is at most 640 pixels
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            Size scaled;
            // For example, a 1920 by 1080 capture takes the last branch: 640 wide and 1080 times
            // 640/1920, which is 360 high. A 500 by 300 capture is kept as it is.
            if (bitmapHeight <= 640 && bitmapWidth <= 640)
                scaled = new Size(bitmapWidth, bitmapHeight);
            else if (bitmapHeight > bitmapWidth)
                scaled = new Size((int) (bitmapWidth * (640f / bitmapHeight)), 640);
            else
                scaled = new Size(640, (int) (bitmapHeight * (640f / bitmapWidth)));

            Log.d("APPDEBUGLOG", "BlurViewHelper.calculateOptimumSize: width" + bitmapWidth + " height=>" + bitmapHeight
                    + " newWidth=>" + scaled.getWidth() + " newHeight=>" + scaled.getHeight());

            // With the filter off, scaling copies the nearest pixels without smoothing.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaled.getWidth(), scaled.getHeight(), false);

            // createScaledBitmap returns the source itself when the size is unchanged, so the
            // capture is recycled only when a new bitmap was made.
            if (scaledBitmap != bitmap)
            {
                bitmap.recycle();
            }

            // Blur with RenderScript, falling back to a software stack blur
            Bitmap blurred;
            try
            {
                // A mutable copy is needed because the blurred output is copied back into it.
                blurred = scaledBitmap.copy(scaledBitmap.getConfig(), true);
                RenderScript renderScript = RenderScript.create(context);
                // The output allocation has the same type as the input, so the blur writes one
                // output pixel per input pixel.
                Allocation input = Allocation.createFromBitmap(renderScript, blurred, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                Allocation output = Allocation.createTyped(renderScript, input.getType());
                // U8_4 matches ARGB_8888, which stores four bytes per pixel.
                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                blurScript.setInput(input);
                // 100 times 0.25 is 25, the largest radius ScriptIntrinsicBlur accepts.
                blurScript.setRadius(100 * 0.25F);
                blurScript.forEach(output);
                output.copyTo(blurred);
                // The allocations, the script and the context hold native resources and are
                // destroyed after the copy.
                input.destroy();
                output.destroy();
                blurScript.destroy();
                renderScript.destroy();
                Log.d("APPDEBUGLOG", "fastBlurWithShrinking: RenderScriptBlur: Worked just fine");
            }
            catch (RSRuntimeException exp)
            {
                // The software stack blur uses radius 20. That gives a window of div = 41 pixels
                // whose triangular weights run 1, 2, up to 21 and back down to 1, and sum to 21
                // squared = 441, the divSum computed below.
                int radius = (int) (100 * 0.2F);
                blurred = scaledBitmap.copy(scaledBitmap.getConfig(), true);

                if (radius >= 1)
                {
                    int width = blurred.getWidth();
                    int height = blurred.getHeight();
                    int pixelCount = width * height;
                    // Pixels are row-major ARGB ints, so pixel (x, y) sits at y times width plus
                    // x.
                    int[] pixels = new int[pixelCount];
                    Log.e("pix", width + " " + height + " " + pixelCount);
                    blurred.getPixels(pixels, 0, width, 0, 0, width, height);

                    int widthMax = width - 1;
                    int heightMax = height - 1;
                    int div = radius + radius + 1;

                    // Hold the horizontal pass result per channel, which the vertical pass then
                    // reads as its input.
                    int[] reds = new int[pixelCount];
                    int[] greens = new int[pixelCount];
                    int[] blues = new int[pixelCount];
                    // Caches the clamped index of the pixel entering the window. It is filled on
                    // the first row, or the first column, and reused, so its size is the larger of
                    // width and height.
                    int[] limits = new int[Math.max(width, height)];

                    int divSum = (div + 1) >> 1;
                    divSum *= divSum;
                    // Maps a weighted sum to its average. The largest sum is 255 times 441, so 256
                    // times 441 entries cover every reachable value without dividing per pixel.
                    int[] divTable = new int[256 * divSum];
                    for (int i = 0; i < 256 * divSum; i++)
                    {
                        divTable[i] = i / divSum;
                    }

                    // A circular buffer of div entries that holds the RGB values currently inside
                    // the sliding window.
                    int[][] stack = new int[div][3];
                    int radiusPlusOne = radius + 1;

                    // Horizontal pass
                    int rowStart = 0;
                    int index = 0;
                    for (int y = 0; y < height; y++)
                    {
                        int redSum = 0, greenSum = 0, blueSum = 0;
                        int redOutSum = 0, greenOutSum = 0, blueOutSum = 0;
                        int redInSum = 0, greenInSum = 0, blueInSum = 0;

                        // Fills the window for x = 0. Positions left of the edge are clamped to
                        // the first pixel, so the edge pixel repeats. Entries at or left of the
                        // centre go into the out sums and those to the right go into the in sums.
                        for (int i = -radius; i <= radius; i++)
                        {
                            // The min against widthMax also clamps on the right, so rows narrower
                            // than the radius repeat their last pixel.
                            int pixel = pixels[index + Math.min(widthMax, Math.max(i, 0))];
                            int[] entry = stack[i + radius];
                            entry[0] = (pixel & 0xff0000) >> 16;
                            entry[1] = (pixel & 0xff00) >> 8;
                            entry[2] = pixel & 0xff;
                            int weight = radiusPlusOne - Math.abs(i);
                            redSum += entry[0] * weight;
                            greenSum += entry[1] * weight;
                            blueSum += entry[2] * weight;
                            if (i > 0)
                            {
                                redInSum += entry[0];
                                greenInSum += entry[1];
                                blueInSum += entry[2];
                            }
                            else
                            {
                                redOutSum += entry[0];
                                greenOutSum += entry[1];
                                blueOutSum += entry[2];
                            }
                        }

                        int stackPointer = radius;
                        for (int x = 0; x < width; x++)
                        {
                            // Each output is the weighted sum divided by 441 through the table.
                            reds[index] = divTable[redSum];
                            greens[index] = divTable[greenSum];
                            blues[index] = divTable[blueSum];

                            // Sliding one step lowers the weight of every pixel left of the new
                            // centre by one, which equals subtracting the out sum.
                            redSum -= redOutSum;
                            greenSum -= greenOutSum;
                            blueSum -= blueOutSum;

                            // Slot of the leftmost window entry; its values leave the out sum, and
                            // the slot is reused for the incoming pixel.
                            int[] entry = stack[(stackPointer - radius + div) % div];
                            redOutSum -= entry[0];
                            greenOutSum -= entry[1];
                            blueOutSum -= entry[2];

                            if (y == 0)
                            {
                                // The clamped index x + radius + 1 is the same for every row, so
                                // it is computed only while y is 0.
                                limits[x] = Math.min(x + radius + 1, widthMax);
                            }
                            int pixel = pixels[rowStart + limits[x]];
                            entry[0] = (pixel & 0xff0000) >> 16;
                            entry[1] = (pixel & 0xff00) >> 8;
                            entry[2] = pixel & 0xff;

                            redInSum += entry[0];
                            greenInSum += entry[1];
                            blueInSum += entry[2];

                            redSum += redInSum;
                            greenSum += greenInSum;
                            blueSum += blueInSum;

                            // Advancing the pointer moves the old right neighbour into the centre,
                            // so its values shift from the in sums to the out sums.
                            stackPointer = (stackPointer + 1) % div;
                            entry = stack[stackPointer % div];

                            redOutSum += entry[0];
                            greenOutSum += entry[1];
                            blueOutSum += entry[2];

                            redInSum -= entry[0];
                            greenInSum -= entry[1];
                            blueInSum -= entry[2];

                            index++;
                        }
                        // Each row starts width pixels later; index has already advanced by the
                        // same amount in the loop.
                        rowStart += width;
                    }

                    // Vertical pass
                    for (int x = 0; x < width; x++)
                    {
                        int redSum = 0, greenSum = 0, blueSum = 0;
                        int redOutSum = 0, greenOutSum = 0, blueOutSum = 0;
                        int redInSum = 0, greenInSum = 0, blueInSum = 0;

                        // Starts radius rows above the top, and the max against 0 clamps those
                        // rows to row 0 so the top edge repeats.
                        int offset = -radius * width;
                        for (int i = -radius; i <= radius; i++)
                        {
                            int source = Math.max(0, offset) + x;
                            int[] entry = stack[i + radius];
                            entry[0] = reds[source];
                            entry[1] = greens[source];
                            entry[2] = blues[source];
                            int weight = radiusPlusOne - Math.abs(i);
                            redSum += reds[source] * weight;
                            greenSum += greens[source] * weight;
                            blueSum += blues[source] * weight;
                            if (i > 0)
                            {
                                redInSum += entry[0];
                                greenInSum += entry[1];
                                blueInSum += entry[2];
                            }
                            else
                            {
                                redOutSum += entry[0];
                                greenOutSum += entry[1];
                                blueOutSum += entry[2];
                            }
                            // Offset stops growing once i reaches heightMax, so a column shorter
                            // than the window reads its last row instead of indexing past the
                            // arrays.
                            if (i < heightMax)
                            {
                                offset += width;
                            }
                        }

                        int target = x;
                        int stackPointer = radius;
                        for (int y = 0; y < height; y++)
                        {
                            // Keep the original alpha
                            pixels[target] = (pixels[target] & 0xff000000) | (divTable[redSum] << 16) | (divTable[greenSum] << 8) | divTable[blueSum];

                            redSum -= redOutSum;
                            greenSum -= greenOutSum;
                            blueSum -= blueOutSum;

                            int[] entry = stack[(stackPointer - radius + div) % div];
                            redOutSum -= entry[0];
                            greenOutSum -= entry[1];
                            blueOutSum -= entry[2];

                            if (x == 0)
                            {
                                // Reuses limits to hold the row offset of the entering pixel, y +
                                // radius + 1 clamped to the last row and multiplied by width,
                                // filled while x is 0.
                                limits[y] = Math.min(y + radiusPlusOne, heightMax) * width;
                            }
                            int source = x + limits[y];
                            entry[0] = reds[source];
                            entry[1] = greens[source];
                            entry[2] = blues[source];

                            redInSum += entry[0];
                            greenInSum += entry[1];
                            blueInSum += entry[2];

                            redSum += redInSum;
                            greenSum += greenInSum;
                            blueSum += blueInSum;

                            stackPointer = (stackPointer + 1) % div;
                            entry = stack[stackPointer];

                            redOutSum += entry[0];
                            greenOutSum += entry[1];
                            blueOutSum += entry[2];

                            redInSum -= entry[0];
                            greenInSum -= entry[1];
                            blueInSum -= entry[2];

                            // Moves one row down in the same column.
                            target += width;
                        }
                    }

                    // Writes the blurred pixels, with their original alpha, back into the mutable
                    // copy.
                    blurred.setPixels(pixels, 0, width, 0, 0, width, height);
                }
                else
                {
                    blurred = null;
                }

                Log.d("APPDEBUGLOG", "fastBlurWithShrinking: RenderScriptException Occured" + exp);
            }

            // Both paths produce a separate copy, so the shrunken bitmap is no longer needed once
            // it differs from the result.
            if (blurred != scaledBitmap)
            {
                scaledBitmap.recycle();
            }

            // Scales back to the captured size so the background covers the same area as the
            // activity view.
            Bitmap finalBitmap = Bitmap.createScaledBitmap(
                    blurred, originalSize.getWidth(), originalSize.getHeight(), false);

            // Stored so that dismiss can recycle the bitmap behind it.
            this.blurredBackground = new BitmapDrawable(res, finalBitmap);
            blurLayout.setBackground(this.blurredBackground);
        }

        // With the buttons hidden no button listeners are attached, and onClick lets taps on the
        // content or the root close the dialog.
        if (this.builder.hideButtons)
        {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        }
        else
        {
            // Hides only the negative button; both still get this dialog as their listener.
            if (this.builder.singleButton)
                negativeButton.setVisibility(View.GONE);
            negativeButton.setOnClickListener(this);
            positiveButton.setOnClickListener(this);
        }

        if (this.builder.useEditText)
        {
            editTextLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden box's space in the layout.
            messageBoxLayout.setVisibility(View.INVISIBLE);

            editTextLayout.setOnClickListener(this);

            editText.setInputType(this.builder.inputType);
            editText.setHint(this.builder.hint);
            // Set after the input type, because password variations can switch the field to a
            // monospace face.
            editText.setTypeface(Typeface.DEFAULT);

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Either the action id taken from a resource or the Done action submits.
                    if (actionId == activity.getResources().getInteger(R.integer.password_edittext_action_id)
                            || actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        // callOnClick goes through onClick, so the confirmation and dismissOnClick
                        // rules apply just as for a tap.
                        positiveButton.callOnClick();
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);

                        return true;
                    }
                    return false;
                }
            });

            editText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    // Clears the warning before each edit, so a warning set by a listener lasts
                    // until the user types again.
                    warningText.setText("");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });
        }
        else
        {
            // Message mode swaps the visibility of the two boxes and lets taps on the message box
            // reach onClick.
            editTextLayout.setVisibility(View.INVISIBLE);
            messageBoxLayout.setVisibility(View.VISIBLE);

            messageBoxLayout.setOnClickListener(this);
        }

        // The message view has its own listener, so taps on it follow the same rule as the content
        // areas.
        messageText.setOnClickListener(this);

        if (this.builder != null)
        {
            // A null title or message is shown as empty text.
            titleText.setText(this.builder.title != null ? this.builder.title : "");
            messageText.setText(this.builder.message != null ? this.builder.message : "");
        }

        if (this.builder.requireConfirmation)
        {
            confirmationCheckBox.setVisibility(View.VISIBLE);

            if (this.builder.confirmationText != null)
                confirmationCheckBox.setText(this.builder.confirmationText);

            // A boolean resource selects the tablet or phone drawable for the checkbox.
            confirmationCheckBox.setButtonDrawable(
                    activity.getResources().getBoolean(R.bool.isTabletScreen) ?
                            R.drawable.selector_checkbox_settings_activity_set_password_tablet :
                            R.drawable.selector_checkbox_settings_activity_set_password_phone);
        }
    }

    /**
     * Runs each time the dialog starts. In text-field mode it focuses the field, and the focus
     * listener raises the keyboard.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (this.builder.useEditText)
        {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    // The keyboard request is posted to run after the current focus change has
                    // been handled; it is posted on every focus change, whether focus was gained
                    // or lost.
                    editText.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
            // Triggers the focus listener above, which shows the keyboard.
            editText.requestFocus();
        }
    }

    /**
     * Recycles the blurred bitmap and clears the field, so a second dismiss does not recycle it
     * again.
     */
    @Override
    public void dismiss()
    {
        if (this.blurredBackground != null)
        {
            this.blurredBackground.getBitmap().recycle();
            this.blurredBackground = null;
        }
        super.dismiss();
    }

    /**
     * Keeps a copy of the flag, because onClick reads it to decide whether a root tap closes the
     * dialog; the constructor also calls this with the Builder value.
     */
    @Override
    public void setCancelable(boolean flag)
    {
        super.setCancelable(flag);
        this.cancelable = flag;
    }
}
