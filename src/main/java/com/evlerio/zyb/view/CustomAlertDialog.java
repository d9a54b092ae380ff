/*
 * Builder setters only collect parts; create() inflates the layout, fills and reveals just the
 * parts that were set, and installs the view as the dialog's content. Button listeners receive the
 * tapped View. Row taps are forwarded with the dialog itself and the row index. create() only ever
 * makes views visible and never hides one.
 */
package com.evlerio.zyb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.zyb.R;

/**
 * Dialog of the app's own look (dlg_custom_alert): a title, a message or a single-choice list,
 * and the buttons R.id.button1 (positive) and button2 (negative); the layout's button3 (neutral,
 * which BaseDialogFragment looks up) is never set by the builder and stays hidden, like every part
 * that is not set. Buttons do not dismiss the dialog; their listeners decide.
 */
public class CustomAlertDialog extends Dialog {

    /**
     * With no window title, only the layout's own title view shows a title; requestWindowFeature
     * has to come before content is set, which create() does later.
     */
    public CustomAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private View.OnClickListener positiveListener;
        private CharSequence negativeText;
        private View.OnClickListener negativeListener;
        private String[] items;
        /**
         * Stays -1 when setSingleChoiceItems is never called; create() checks a row only for
         * values 0 or above.
         */
        private int checkedItem = -1;
        private DialogInterface.OnClickListener itemListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * A tap on a row reports its index through the listener; checkedItem -1 checks no row.
         */
        public Builder setSingleChoiceItems(String[] items, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            return this;
        }

        public CustomAlertDialog create() {
            // Final so the anonymous row listener can hand this same dialog to itemListener.
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            // Inflated with no parent, since the dialog's setContentView attaches it later.
            View view = LayoutInflater.from(context).inflate(R.layout.dlg_custom_alert, null);

            TextView tvTitle = (TextView) view.findViewById(R.id.tv_custom_alert_title);
            // Null skips the view entirely, but an empty non-null title still makes the view
            // visible.
            if (title != null) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }
            TextView tvMessage = (TextView) view.findViewById(R.id.tv_custom_alert_message);
            if (message != null) {
                tvMessage.setText(message);
                tvMessage.setVisibility(View.VISIBLE);
            }

            // The list and a message can both show, because neither one hides the other.
            if (items != null) {
                ListView lvItems = (ListView) view.findViewById(R.id.lv_custom_alert_items);
                lvItems.setAdapter(new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_single_choice, items));
                lvItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (checkedItem >= 0) {
                    lvItems.setItemChecked(checkedItem, true);
                }
                // itemListener is read when a row is tapped, and a tap does not close the dialog;
                // with no itemListener, the list's single-choice mode still checks the tapped row.
                lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (itemListener != null) {
                            itemListener.onClick(dialog, position);
                        }
                    }
                });
                lvItems.setVisibility(View.VISIBLE);
            }

            // The |= assignment always evaluates its right side, so the negative button is set up
            // even when the positive one was; the button bar shows if either one was set.
            boolean hasButton = setButton((Button) view.findViewById(R.id.button1),
                    positiveText, positiveListener);
            hasButton |= setButton((Button) view.findViewById(R.id.button2),
                    negativeText, negativeListener);
            if (hasButton) {
                view.findViewById(R.id.ll_custom_alert_buttons).setVisibility(View.VISIBLE);
            }

            dialog.setContentView(view);
            return dialog;
        }

        /**
         * Null text leaves the button hidden and returns false; text with a null listener still
         * shows a button that does nothing when tapped.
         */
        private boolean setButton(Button button, CharSequence text, View.OnClickListener listener) {
            if (text == null) {
                return false;
            }
            button.setText(text);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
            return true;
        }
    }
}
