/*
 * Builds the body of an alert dialog inside a Window: the setters store title, message, icons,
 * buttons, custom views and list, and installContent inflates the layout, places the custom title,
 * list and custom view in their containers, wires the buttons and then calls refresh, which pushes
 * the stored values onto the views. Setters that call refresh work before or after installContent,
 * while parts only read by installContent must be set first. AlertParams gathers builder values
 * and its apply copies them into a controller, building the ListView when items, a cursor or an
 * adapter are given, so apply has to run before installContent.
 */
package com.norbelor.multiaccount.component.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.norbelor.multiaccount.R;

/**
 * Builds the content of a CompatAlertDialog: title (or a custom title), message, list, custom
 * view and up to three buttons, from the layout set with setLayoutResId (the views of
 * compat_alert_dialog by default, found by the same ids).
 */
public class AlertController {
    /** Views of the buttons, by index -1 - which: positive, negative, neutral. */
    private static final int[] BUTTON_IDS = { R.id.alert_button_positive, R.id.alert_button_negative,
            R.id.alert_button_neutral };

    /** The window's context, which carries the dialog's theme. */
    final Context context;
    /**
     * Handed to every button and item listener, and dismissed after button clicks and after plain
     * item clicks.
     */
    final DialogInterface dialogInterface;
    private final Window window;

    private CharSequence title;
    private CharSequence message;
    private View customTitleView;
    private View view;
    /**
     * Null keeps the custom view's own padding; otherwise left, top, right, bottom in that order,
     * applied once by installContent.
     */
    private int[] viewSpacing;
    private int iconId;
    private Drawable icon;
    /**
     * The four arrays share one index; a null text hides that button on the next refresh.
     */
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    private final Message[] buttonMessages = new Message[3];
    private final Button[] buttons = new Button[3];
    /**
     * Filled by AlertParams.createListView; it is attached only if set before installContent.
     */
    ListView listView;
    private boolean forceInverseBackground;
    private int backgroundResId;
    private int layoutResId = R.layout.compat_alert_dialog;
    private View contentView;
    private ScrollView scrollView;

    /**
     * A listener wins over a message, and a click with neither still dismisses the dialog.
     */
    private final View.OnClickListener buttonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < buttons.length; i++) {
                if (v != buttons[i]) {
                    continue;
                }
                if (buttonListeners[i] != null) {
                    // Turns the index back into the constant: i = 0 gives -1, BUTTON_POSITIVE.
                    buttonListeners[i].onClick(dialogInterface, -1 - i);
                } else if (buttonMessages[i] != null) {
                    // A copy is sent so the stored message is not handed to its Handler and
                    // recycled, and a second click can send it again.
                    Message.obtain(buttonMessages[i]).sendToTarget();
                }
            }
            dialogInterface.dismiss();
        }
    };

    public AlertController(Context context, DialogInterface dialogInterface, Window window) {
        this.context = window.getContext();
        this.dialogInterface = dialogInterface;
        this.window = window;
    }

    public void installContent() {
        // Must come before setContentView, since Android rejects feature requests once content is
        // added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        window.setContentView(contentView);
        scrollView = (ScrollView) contentView.findViewById(R.id.alert_scroll);
        // Every button id must exist in the layout, or setOnClickListener fails on null.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = (Button) contentView.findViewById(BUTTON_IDS[i]);
            buttons[i].setOnClickListener(buttonHandler);
        }
        // Parts set after this call are never attached, because only installContent reads them.
        attach(R.id.alert_custom_title, customTitleView);
        attach(R.id.alert_list, listView);
        attach(R.id.alert_custom, view);
        // Padding is only applied when spacing came from the five-argument setView.
        if (view != null && viewSpacing != null) {
            view.setPadding(viewSpacing[0], viewSpacing[1], viewSpacing[2], viewSpacing[3]);
        }
        refresh();
    }

    /** Puts the part in its place, or hides the place when the part isn't set. */
    private void attach(int containerId, View part) {
        // The container must exist in the layout, and addView throws if the part already has a
        // parent.
        ViewGroup container = (ViewGroup) contentView.findViewById(containerId);
        if (part != null) {
            container.addView(part);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /** Shows the current title, icon, message, buttons and background; nothing before installContent. */
    public void refresh() {
        // Setters call refresh before installation; returning here keeps their values, which
        // installContent's own refresh then shows.
        if (contentView == null) {
            return;
        }
        TextView titleView = (TextView) contentView.findViewById(R.id.alert_title);
        TextView messageView = (TextView) contentView.findViewById(R.id.alert_message);
        ImageView iconView = (ImageView) contentView.findViewById(R.id.alert_icon);
        titleView.setText(title);
        // The built-in title shows only with no custom title and a non-empty title, so "" hides it
        // just like null.
        contentView.findViewById(R.id.alert_title_panel).setVisibility(
                customTitleView == null && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        // A drawable wins over a resource id when both are set; the icon hides only when neither
        // is.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else if (iconId != 0) {
            iconView.setImageResource(iconId);
        }
        iconView.setVisibility(icon != null || iconId != 0 ? View.VISIBLE : View.GONE);
        messageView.setText(message);
        // Only null hides the message area; an empty string still shows it.
        scrollView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        boolean anyButton = false;
        // The whole button panel hides when all three texts are null.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setText(buttonTexts[i]);
            buttons[i].setVisibility(buttonTexts[i] == null ? View.GONE : View.VISIBLE);
            anyButton |= buttonTexts[i] != null;
        }
        contentView.findViewById(R.id.alert_button_panel).setVisibility(anyButton ? View.VISIBLE : View.GONE);
        // A background resource wins over the inverse colours; with neither, the layout's own
        // background stays.
        if (backgroundResId != 0) {
            contentView.setBackgroundResource(backgroundResId);
        } else if (forceInverseBackground) {
            // the theme's foreground colour behind text of the inverse colour
            TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorForeground,
                    android.R.attr.textColorPrimaryInverse });
            // Falls back to 0, fully transparent, when the theme lacks colorForeground.
            contentView.setBackgroundColor(a.getColor(0, 0));
            titleView.setTextColor(a.getColorStateList(1));
            messageView.setTextColor(a.getColorStateList(1));
            a.recycle();
        }
    }

    public Button getButton(int which) {
        // Null before installContent; which must be -1 to -3, e.g. BUTTON_NEUTRAL (-3) gives index
        // 2, and anything else throws.
        return buttons[-1 - which];
    }

    public ListView getListView() {
        return listView;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        refresh();
    }

    /** Takes the place of the title and icon; set it before installContent. */
    public void setCustomTitle(View customTitleView) {
        // No refresh here, since the title panel's visibility is only recomputed by refresh.
        this.customTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        refresh();
    }

    /** Set it before installContent. */
    public void setView(View view) {
        this.view = view;
        // Clears spacing so that of an earlier five-argument call does not carry over.
        viewSpacing = null;
    }

    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
            int viewSpacingBottom) {
        this.view = view;
        viewSpacing = new int[] { viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom };
    }

    /** A click calls the listener with which, or else sends a copy of msg; then the dialog is dismissed. */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        // Calling again with the same which and a null text removes that button.
        buttonTexts[-1 - which] = text;
        buttonListeners[-1 - which] = listener;
        buttonMessages[-1 - which] = msg;
        refresh();
    }

    public void setIcon(int resId) {
        iconId = resId;
        refresh();
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        refresh();
    }

    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        this.forceInverseBackground = forceInverseBackground;
        refresh();
    }

    /** Keys scroll a long message. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false before installation; otherwise reports whether the scroll view used the
        // key.
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public void setBackgroundResId(int resId) {
        // No refresh, so it shows at installContent or at the next setter that refreshes.
        backgroundResId = resId;
    }

    /** A layout holding the views of compat_alert_dialog by their ids; set it before installContent. */
    public void setLayoutResId(int resId) {
        // The layout needs every id this class looks up: scroll, buttons, button and title panels,
        // title, message, icon and the three containers.
        layoutResId = resId;
    }

    /** What a CompatAlertDialog.Builder collects, applied to a dialog's controller by create(). */
    public static class AlertParams {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public View customTitleView;
        public View view;
        public int iconId;
        public Drawable icon;
        public CharSequence positiveButtonText;
        public CharSequence negativeButtonText;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener negativeButtonListener;
        public DialogInterface.OnClickListener neutralButtonListener;
        public DialogInterface.OnClickListener onClickListener;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public Cursor cursor;
        public String labelColumn;
        public String isCheckedColumn;
        public DialogInterface.OnMultiChoiceClickListener onCheckboxClickListener;
        public boolean[] checkedItems;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        /**
         * -1 means no item is preselected in single-choice mode.
         */
        public int checkedItem = -1;
        public AdapterView.OnItemSelectedListener onItemSelectedListener;
        public boolean viewSpacingSpecified;
        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;
        public boolean forceInverseBackground;
        public boolean recycleOnMeasure;
        /** 0: a plain ListView. */
        public int listViewResId;
        /**
         * These item layouts are used only when no adapter is given; each needs a view with id
         * android.R.id.text1.
         */
        public int selectItemResId = android.R.layout.select_dialog_item;
        public int singleChoiceItemResId = android.R.layout.select_dialog_singlechoice;
        public int multiChoiceItemResId = android.R.layout.select_dialog_multichoice;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(AlertController dialog) {
            // A custom title replaces both title and icon, which are then not passed on at all.
            if (customTitleView != null) {
                dialog.setCustomTitle(customTitleView);
            } else {
                if (title != null) {
                    dialog.setTitle(title);
                }
                if (icon != null) {
                    dialog.setIcon(icon);
                }
                // With both icon kinds set, both are stored and refresh shows the drawable.
                if (iconId != 0) {
                    dialog.setIcon(iconId);
                }
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener, null);
            }
            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener, null);
            }
            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener, null);
            }
            if (forceInverseBackground) {
                dialog.setInverseBackgroundForced(true);
            }
            // An adapter is used as is; otherwise a cursor wins over items.
            if (items != null || cursor != null || adapter != null) {
                createListView(dialog);
            }
            if (view != null) {
                if (viewSpacingSpecified) {
                    dialog.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
                } else {
                    dialog.setView(view);
                }
            }
        }

        private void createListView(final AlertController dialog) {
            // An inflated listViewResId must have a ListView root, or the cast fails.
            final ListView listView = listViewResId != 0
                    ? (ListView) LayoutInflater.from(dialog.context).inflate(listViewResId, null)
                    : new ListView(dialog.context);
            ListAdapter listAdapter = adapter;
            if (listAdapter == null) {
                // Multi-choice wins over single-choice when both flags are set.
                int layout = isMultiChoice ? multiChoiceItemResId
                        : isSingleChoice ? singleChoiceItemResId : selectItemResId;
                listAdapter = cursor != null
                        ? new SimpleCursorAdapter(dialog.context, layout, cursor, new String[] { labelColumn },
                                new int[] { android.R.id.text1 }, 0)
                        : new ArrayAdapter<CharSequence>(dialog.context, layout, android.R.id.text1, items);
            }
            listView.setAdapter(listAdapter);
            if (isMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                // Each position gets its state from checkedItems, which must be at least as long
                // as the adapter, or else from the cursor column being exactly 1.
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    listView.setItemChecked(i, checkedItems != null ? checkedItems[i]
                            : cursor != null && cursor.moveToPosition(i)
                                    && cursor.getInt(cursor.getColumnIndexOrThrow(isCheckedColumn)) == 1);
                }
            } else if (isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // setSelection also scrolls the preselected row into view.
                if (checkedItem > -1) {
                    listView.setItemChecked(checkedItem, true);
                    listView.setSelection(checkedItem);
                }
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (isMultiChoice) {
                        // In multiple mode ListView toggles the row before calling this listener,
                        // so this is the new state; these clicks never dismiss.
                        boolean checked = listView.isItemChecked(position);
                        if (checkedItems != null) {
                            // Written into the caller's own array, so it holds the final choices
                            // after the dialog closes.
                            checkedItems[position] = checked;
                        }
                        if (onCheckboxClickListener != null) {
                            onCheckboxClickListener.onClick(dialog.dialogInterface, position, checked);
                        }
                        return;
                    }
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog.dialogInterface, position);
                    }
                    // a single choice stays open until a button closes it
                    if (!isSingleChoice) {
                        dialog.dialogInterface.dismiss();
                    }
                }
            });
            if (onItemSelectedListener != null) {
                listView.setOnItemSelectedListener(onItemSelectedListener);
            }
            // Only stored here; installContent then places it in the alert_list container.
            dialog.listView = listView;
        }
    }
}
