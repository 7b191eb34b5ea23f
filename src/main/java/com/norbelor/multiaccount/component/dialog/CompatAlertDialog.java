package com.norbelor.multiaccount.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norbelor.multiaccount.util.DeviceUtils;

import java.lang.reflect.Field;

/*
 * AlertDialog that can set extra parameters.
 */
public class CompatAlertDialog extends Dialog implements DialogInterface {

    /**
     * Looks up the framework's internal alert dialog theme by reflection, because that style is
     * not in the public resource set. Any failure is swallowed and 0 is returned: a missing class
     * or field, denied access, or a value that is not an Integer.
     */
    private static int getAlertTheme() {
        int resId = 0;
        try {
            Class<?> styleClass = Class.forName("com.android.internal.R$style");
            Field theme = styleClass.getDeclaredField("Theme_Dialog_Alert");
            theme.setAccessible(true);
            // The field is static, so get(null) reads it without an instance.
            resId = (Integer) theme.get(null);
        } catch (Exception e) {
            // ignore error
        }

        // A theme of 0 passed to the Dialog constructor means no explicit theme, so the context's
        // default dialog theme is used instead.
        return resId;
    }

    /**
     * Holds the title, message, icon, button and list state. Every setter below forwards here, and
     * installContent() builds the views from it.
     */
    protected final AlertController alert;

    /**
     * Uses the reflected alert theme, or the default dialog theme when that lookup gave 0.
     */
    protected CompatAlertDialog(Context context) {
        this(context, getAlertTheme());
    }

    protected CompatAlertDialog(Context context, int theme) {
        super(context, theme);
        // Runs after super has created the window, so getWindow() is non-null here. A subclass
        // override of createController runs before that subclass's own field initializers, so it
        // must not rely on them.
        alert = createController(context);
    }

    /**
     * Override point for subclasses that need another controller. It is called exactly once, from
     * the constructor.
     */
    protected AlertController createController(Context context) {
        return new AlertController(context, this, getWindow());
    }

    public void refresh() {
        alert.refresh();
    }

    public Button getButton(int whichButton) {
        return alert.getButton(whichButton);
    }

    public ListView getListView() {
        return alert.getListView();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window title and the controller's title are set together so they never diverge.
        super.setTitle(title);
        alert.setTitle(title);
    }

    public void setCustomTitle(View customTitleView) {
        alert.setCustomTitle(customTitleView);
    }

    public void setMessage(CharSequence message) {
        alert.setMessage(message);
    }

    public void setView(View view) {
        alert.setView(view);
    }

    public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
            int viewSpacingRight, int viewSpacingBottom) {
        alert.setView(view, viewSpacingLeft, viewSpacingTop,
                viewSpacingRight, viewSpacingBottom);
    }

    /**
     * Set a message to be sent when a button is pressed.
     *
     * @param whichButton
     *            Which button to set the message for, can be one of
     *            {@link DialogInterface#BUTTON_POSITIVE},
     *            {@link DialogInterface#BUTTON_NEGATIVE}, or
     *            {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text
     *            The text to display in the button.
     * @param msg
     *            The {@link Message} to be sent when clicked.
     */
    public void setButton(int whichButton, CharSequence text,
            Message msg) {
        // Only one of listener and message is given to the controller; the listener slot is null
        // here.
        alert.setButton(whichButton, text, null, msg);
    }

    /**
     * Set a listener to be invoked when the given button of the dialog is pressed.
     *
     * @param whichButton
     *            Which button to set the listener on, can be one of
     *            {@link DialogInterface#BUTTON_POSITIVE},
     *            {@link DialogInterface#BUTTON_NEGATIVE}, or
     *            {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text
     *            The text to display in the button.
     * @param listener
     *            The {@link android.content.DialogInterface.OnClickListener OnClickListener} to
     *            use.
     */
    public void setButton(int whichButton, CharSequence text,
            OnClickListener listener) {
        // The listener form; the Message slot is null, so only the listener reacts to the click.
        alert.setButton(whichButton, text, listener, null);
    }

    /**
     * This method is deprecated. Use
     * {@link #setButton(int, CharSequence, Message)} with the
     * {@link DialogInterface#BUTTON_POSITIVE} constant.
     */
    @Deprecated
    public void setButton(CharSequence text, Message msg) {
        setButton(BUTTON_POSITIVE, text, msg);
    }

    /**
     * This method is deprecated. Use
     * {@link #setButton(int, CharSequence, Message)} with the
     * {@link DialogInterface#BUTTON_NEGATIVE} constant.
     */
    @Deprecated
    public void setButton2(CharSequence text, Message msg) {
        setButton(BUTTON_NEGATIVE, text, msg);
    }

    /**
     * This method is deprecated. Use
     * {@link #setButton(int, CharSequence, Message)} with the
     * {@link DialogInterface#BUTTON_NEUTRAL} constant.
     */
    @Deprecated
    public void setButton3(CharSequence text, Message msg) {
        setButton(BUTTON_NEUTRAL, text, msg);
    }

    /**
     * This method is deprecated. Use
     * {@link #setButton(int, CharSequence, android.content.DialogInterface.OnClickListener)} with
     * the {@link DialogInterface#BUTTON_POSITIVE} constant.
     */
    @Deprecated
    public void setButton(CharSequence text, final OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    /**
     * This method is deprecated. Use
     * {@link #setButton(int, CharSequence, android.content.DialogInterface.OnClickListener)} with
     * the {@link DialogInterface#BUTTON_NEGATIVE} constant.
     */
    @Deprecated
    public void setButton2(CharSequence text, final OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    /**
     * This method is deprecated. Use
     * {@link #setButton(int, CharSequence, android.content.DialogInterface.OnClickListener)} with
     * the {@link DialogInterface#BUTTON_NEUTRAL} constant.
     */
    @Deprecated
    public void setButton3(CharSequence text, final OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, text, listener);
    }

    public void setIcon(int resId) {
        alert.setIcon(resId);
    }

    public void setIcon(Drawable icon) {
        alert.setIcon(icon);
    }

    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        alert.setInverseBackgroundForced(forceInverseBackground);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller builds its views here, after super.onCreate. Values set on the dialog
        // before show() are therefore already in the controller when the layout is made.
        alert.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees the key first. When it consumes the event, Dialog's default key
        // handling is skipped.
        if (alert.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (alert.onKeyUp(keyCode, event))
            return true;
        // Any Throwable from Dialog.onKeyUp is discarded and the key is reported as unhandled
        // (false).
        boolean result = false;
        try {
            result = super.onKeyUp(keyCode, event);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Builder class for {@link CompatAlertDialog} objects.
     * <p>
     * This class uses the Builder Pattern to set properties on the
     * AlertDialog it returns to users. For a
     * complete list of properties check {@link CompatAlertDialog}.
     * </p>
     */
    public static class Builder {
        /**
         * 0 means unset. With 0, applyTo leaves the controller's own background and layout in
         * place.
         */
        private int backgroundResId = 0;
        private int layoutResId = 0;
        /**
         * The most recent dialog from create(); null until create() or show() has run.
         */
        private CompatAlertDialog dialog;
        /**
         * Collects every setter's value. Nothing reaches a dialog until create() applies it. Each
         * create() reads the same params, so one builder can produce several dialogs with the same
         * content.
         */
        protected final AlertController.AlertParams params;

        /**
         * Constructor using a context for this builder and the
         * {@link CompatAlertDialog} it creates. It will use {@link CompatAlertDialog}'s default
         * theme.
         */
        public Builder(Context context) {
            params = createParams(context);
        }

        /**
         * Override point for subclasses using an extended params type; called once, from the
         * constructor.
         */
        protected AlertController.AlertParams createParams(Context context) {
            return new AlertController.AlertParams(context);
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(int titleId) {
            // The resource is resolved now against the builder's context, not when the dialog is
            // shown. An unknown id throws Resources.NotFoundException here.
            params.title = params.context.getText(titleId);
            return this;
        }

        /**
         * Set the title displayed in the {@link CompatAlertDialog}.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * Set the title using the custom view {@code customTitleView}. The
         * methods {@link #setTitle(int)} and {@link #setIcon(int)} should be
         * sufficient for most titles, but this is provided if the title needs
         * more customization. Using this will replace the title and icon set
         * via the other methods.
         *
         * @param customTitleView The custom view to use as the title.
         * @return This Builder object to allow for chaining of calls to set
         *         methods.
         */
        public Builder setCustomTitle(View customTitleView) {
            params.customTitleView = customTitleView;
            return this;
        }

        /**
         * Set the message to display using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        /**
         * Set the message to display.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        /**
         * Set the resource id of the {@link Drawable} to be used in the title.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setIcon(int iconId) {
            params.iconId = iconId;
            return this;
        }

        /**
         * Set the {@link Drawable} to be used in the title.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setIcon(Drawable icon) {
            params.icon = icon;
            return this;
        }


        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param textId
         *            The resource id of the text to display in the positive button
         * @param listener
         *            The {@link DialogInterface.OnClickListener} to
         *            use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(int textId, final OnClickListener listener) {
            // Text and listener are replaced together; a second call overwrites both.
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param text
         *            The text to display in the positive button
         * @param listener
         *            The {@link DialogInterface.OnClickListener} to
         *            use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param textId
         *            The resource id of the text to display in the negative button
         * @param listener
         *            The {@link DialogInterface.OnClickListener} to
         *            use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(int textId, final OnClickListener listener) {
            params.negativeButtonText = params.context.getText(textId);
            params.negativeButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param text
         *            The text to display in the negative button
         * @param listener
         *            The {@link DialogInterface.OnClickListener} to
         *            use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }


        /**
         * Set a listener to be invoked when the neutral button of the dialog is pressed.
         *
         * @param textId
         *            The resource id of the text to display in the neutral button
         * @param listener
         *            The {@link DialogInterface.OnClickListener} to
         *            use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNeutralButton(int textId, final OnClickListener listener) {
            params.neutralButtonText = params.context.getText(textId);
            params.neutralButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the neutral button of the dialog is pressed.
         *
         * @param text
         *            The text to display in the neutral button
         * @param listener
         *            The {@link DialogInterface.OnClickListener} to
         *            use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
            params.neutralButtonText = text;
            params.neutralButtonListener = listener;
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Sets the callback that will be called if the dialog is canceled.
         *
         * @see #setCancelable(boolean)
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            params.onCancelListener = onCancelListener;
            return this;
        }

        /**
         * Sets the callback that will be called if a key is dispatched to the dialog.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            params.onKeyListener = onKeyListener;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @param itemsId the resource id of an array i.e. R.array.foo
         * @param listener notified of item clicks
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setItems(int itemsId, final OnClickListener listener) {
            // The array is read now. Each list setter writes only its own source field (items,
            // adapter or cursor), so a source set earlier stays in params unless it is
            // overwritten.
            params.items = params.context.getResources().getTextArray(itemsId);
            // onClickListener is shared by setItems, setAdapter, setCursor and the single-choice
            // setters. Whichever of these is called last decides which listener receives clicks.
            params.onClickListener = listener;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @param items the text of the items to be displayed in the list.
         * @param listener notified of item clicks
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setItems(CharSequence[] items, final OnClickListener listener) {
            params.items = items;
            params.onClickListener = listener;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link ListAdapter}, to be
         * displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @param adapter the {@link ListAdapter} to supply the list of items
         * @param listener notified of item clicks
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setAdapter(final ListAdapter adapter, final OnClickListener listener) {
            params.adapter = adapter;
            params.onClickListener = listener;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link Cursor}, to be
         * displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @param cursor the {@link Cursor} to supply the list of items
         * @param listener notified of item clicks
         * @param labelColumn The column name on the cursor containing the string to display
         *          in the label.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setCursor(final Cursor cursor, final OnClickListener listener,
                String labelColumn) {
            params.cursor = cursor;
            params.labelColumn = labelColumn;
            params.onClickListener = listener;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         * This should be an array type i.e. R.array.foo
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                final OnMultiChoiceClickListener listener) {
            params.items = params.context.getResources().getTextArray(itemsId);
            params.onCheckboxClickListener = listener;
            // The caller's array is stored by reference, not copied, so the caller's later changes
            // to it are seen when the dialog is built.
            params.checkedItems = checkedItems;
            params.isMultiChoice = true;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                final OnMultiChoiceClickListener listener) {
            params.items = items;
            // Multi-choice clicks go to onCheckboxClickListener, not to onClickListener.
            params.onCheckboxClickListener = listener;
            params.checkedItems = checkedItems;
            params.isMultiChoice = true;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link ListAdapter}, to be
         * displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @param adapter the {@link ListAdapter} to supply the list of items
         * @param listener notified of item clicks
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMultiChoiceAdapter(ListAdapter adapter, boolean[] checkedItems,
                final OnMultiChoiceClickListener listener) {
            params.adapter = adapter;
            params.onCheckboxClickListener = listener;
            params.checkedItems = checkedItems;
            params.isMultiChoice = true;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link Cursor}, to be
         * displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @param cursor the {@link Cursor} to supply the list of items
         * @param isCheckedColumn The column name on the cursor containing a boolean value
         *          that indicates whether this item should be checked.
         * @param labelColumn The column name on the cursor containing the string to display
         *          in the label.
         * @param listener notified of item clicks
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn,
                                         OnMultiChoiceClickListener listener) {
            params.cursor = cursor;
            params.onCheckboxClickListener = listener;
            // isCheckedColumn names the column read for each row's checked state; labelColumn
            // names the column for its text.
            params.isCheckedColumn = isCheckedColumn;
            params.labelColumn = labelColumn;
            params.isMultiChoice = true;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         * This should be an array type, e.g. R.array.foo.
         *
         * @param listener notified of item clicks
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setSingleChoiceItems(int itemsId, int checkedItem,
                final OnClickListener listener) {
            params.items = params.context.getResources().getTextArray(itemsId);
            params.onClickListener = listener;
            // checkedItem is the index of the row shown as selected.
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @param cursor the {@link Cursor} to supply the list of items
         * @param checkedItem specifies which item is checked.
         * @param labelColumn The column name on the cursor containing the string to display
         *          in the label.
         * @param listener notified of item clicks
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                OnClickListener listener) {
            params.cursor = cursor;
            params.onClickListener = listener;
            params.checkedItem = checkedItem;
            params.labelColumn = labelColumn;
            params.isSingleChoice = true;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @param items the items to be displayed.
         * @param checkedItem specifies which item is checked.
         * @param listener notifies the Builder when selection changes
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                          final OnClickListener listener) {
            params.items = items;
            params.onClickListener = listener;
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog as the content,
         * you will be notified of the selected item via the supplied listener.
         *
         * @param adapter the {@link ListAdapter} to supply the list of items
         * @param checkedItem specifies which item is checked.
         * @param listener notifies the Builder when selection changes
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                final OnClickListener listener) {
            params.adapter = adapter;
            params.onClickListener = listener;
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            return this;
        }


        /**
         * Set a listener to be invoked when an item in the list is selected.
         *
         * @param listener The listener to be invoked.
         *
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
            params.onItemSelectedListener = listener;
            return this;
        }


        /**
         * Set a custom view to be the contents of the Dialog.
         *
         * @param view The view to use as the contents of the Dialog.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setView(View view) {
            params.view = view;
            // Clearing the flag means spacing values left by an earlier five-argument setView are
            // ignored.
            params.viewSpacingSpecified = false;
            return this;
        }

        /**
         * Set a custom view to be the contents of the Dialog, specifying the
         * spacing to appear around that view.
         *
         * @param view The view to use as the contents of the Dialog.
         * @param viewSpacingLeft Spacing between the left edge of the view and
         *        the dialog frame
         * @param viewSpacingTop Spacing between the top edge of the view and
         *        the dialog frame
         * @param viewSpacingRight Spacing between the right edge of the view
         *        and the dialog frame
         * @param viewSpacingBottom Spacing between the bottom edge of the view
         *        and the dialog frame
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setView(View view, int viewSpacingLeft, int viewSpacingTop,
                int viewSpacingRight, int viewSpacingBottom) {
            params.view = view;
            // The four spacing values are used only while this flag is true.
            params.viewSpacingSpecified = true;
            params.viewSpacingLeft = viewSpacingLeft;
            params.viewSpacingTop = viewSpacingTop;
            params.viewSpacingRight = viewSpacingRight;
            params.viewSpacingBottom = viewSpacingBottom;
            return this;
        }

        /**
         * Sets the Dialog to use the inverse background, regardless of what the
         * contents is.
         *
         * @param useInverseBackground Whether to use the inverse background
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            params.forceInverseBackground = useInverseBackground;
            return this;
        }

        /**
         * This and the resource-id setters below are only stored in params. They take effect when
         * create() applies params to the controller.
         */
        public Builder setRecycleOnMeasureEnabled(boolean enabled) {
            params.recycleOnMeasure = enabled;
            return this;
        }

        public Builder setListView(int res){
            params.listViewResId = res;
            return this;
        }

        public Builder setDialogSelectItemResId(int res) {
            params.selectItemResId = res;
            return this;
        }

        public Builder setDialogSelectItemSingleChoiceResId(int res){
            params.singleChoiceItemResId = res;
            return this;
        }


        public Builder setDialogSelectItemMultiChoiceResId(int res){
            params.multiChoiceItemResId = res;
            return this;
        }

        /**
         * Each call builds a new dialog, applies the current params, and records the dialog for
         * getLastDialog().
         */
        public CompatAlertDialog create() {
            // The builder takes no theme, so every dialog it makes uses the reflected alert theme
            // or the default dialog theme.
            CompatAlertDialog dialog = new CompatAlertDialog(params.context);
            applyTo(dialog);
            // Assigns and returns in one step, so the caller and getLastDialog() hold the same
            // instance.
            return this.dialog = dialog;
        }

        /**
         * Subclasses overriding this should call super so that params are still applied.
         */
        protected void applyTo(CompatAlertDialog dialog) {
            // Background and layout ids go to the controller before params.apply.
            if (backgroundResId != 0) {
                dialog.alert.setBackgroundResId(backgroundResId);
            }
            if (layoutResId != 0) {
                dialog.alert.setLayoutResId(layoutResId);
            }
            params.apply(dialog.alert);
            // Applied on every create, so the value in params always replaces the dialog's own
            // default.
            dialog.setCancelable(params.cancelable);
            // Called even when the listener is null, which clears any cancel listener on the
            // dialog.
            dialog.setOnCancelListener(params.onCancelListener);
            // A null key listener is skipped, leaving the dialog's key listener as it was.
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            // Any failure while setting window flags is ignored, so create() still returns a
            // usable dialog.
            try {
                // When DeviceUtils.isAfterApiLevel19() is true, the dialog's window is marked
                // fullscreen, which hides the status bar while it shows.
                if (DeviceUtils.isAfterApiLevel19()) {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } catch (Throwable e) {

            }
        }

        /**
         * Creates a {@link CompatAlertDialog} with the arguments supplied to this builder and
         * {@link Dialog#show()}.
         */
        public CompatAlertDialog show() {
            // Goes through create(), so getLastDialog() also returns the dialog shown here.
            CompatAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Returns null if neither create() nor show() has been called. Otherwise it returns the
         * most recent dialog, even after that dialog is dismissed.
         */
        public CompatAlertDialog getLastDialog() {
            return dialog;
        }

        /**
         * Not chainable. The value is read only in applyTo, so it affects dialogs created after
         * this call, not ones already made.
         */
        public void setBackground(int resId) {
            backgroundResId = resId;
        }
        /**
         * Same timing as setBackground: only later create() calls use it.
         */
        public void setLayout(int resId){
            layoutResId = resId;
        }
    }
}
