/*
 * Shows a centred dialog with a title, a message, an optional item list and up to two buttons, all
 * built from one inflated layout. Setters store their values in fields. onCreate then applies them
 * to the views, and setters called after creation update the views directly. A button click calls
 * the stored listener through dispatchButtonClick and then cancels the dialog, while an item click
 * calls the item listener with its position and then dismisses it. Supplying items hides the whole
 * button row.
 */
package com.rd.veuisdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import status.deovi.statusvideo.maker.R;

/**
 * 通用弹窗
 *
 */
class CommonAlertDialog extends Dialog {

    private TextView messageView;
    private String title;
    private String message;

    private String positiveText;
    private android.content.DialogInterface.OnClickListener positiveListener;

    private String negativeText;
    private android.content.DialogInterface.OnClickListener negativeListener;

    private CharSequence[] items;
    private android.content.DialogInterface.OnClickListener itemListener;
    private View contentView;
    private ListView listView;

    /**
     * Set only as the last step of onCreate, so the button setters touch views only after the
     * layout is inflated and findViewById can find the buttons.
     */
    private boolean created = false;

    public CommonAlertDialog(Context context) {
        super(context, R.style.dialog);
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Null or empty text sets the button to GONE, so it takes no space; onCreate calls this with
     * whatever text was stored before creation.
     */
    private void setPositiveButtonText(String text) {
        Button btn = (Button) findViewById(R.id.btnPositive);
        if (TextUtils.isEmpty(text)) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(text);
        }
    }

    private void setNegativeButtonText(String text) {
        Button btn = (Button) findViewById(R.id.btnNegative);
        if (TextUtils.isEmpty(text)) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(text);
        }
    }

    /**
     * Any value other than BUTTON_POSITIVE or BUTTON_NEGATIVE returns without cancelling, so
     * BUTTON_NEUTRAL does nothing; the listener runs before cancel, so the dialog is still showing
     * during the callback.
     */
    public void dispatchButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (positiveListener != null)
                positiveListener.onClick(this, which);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (negativeListener != null)
                negativeListener.onClick(this, which);
        } else {
            return;
        }
        this.cancel();
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate messageView is null, so the text is only stored; onCreate calls
        // setMessage again to apply it.
        if (messageView == null)
            return;
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setPositiveButton(String text, android.content.DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveText = text;
        if (created)
            setPositiveButtonText(text);
    }

    /**
     * Until onCreate has found listView, the items are only stored; onCreate replays this call
     * only when both items and listener are non-null.
     */
    public void setItems(CharSequence[] items, android.content.DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemListener = listener;
        if (listView != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.alert_listview_dialog_item,
                    R.id.tvDialogItem, items);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            // List mode removes the button row, so the only way to close the dialog from its
            // content is an item tap.
            View btnPane = contentView.findViewById(R.id.llButtons);
            btnPane.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.rdveuisdk_alert_dialog, null);
        setContentView(contentView);
        messageView = (TextView) contentView.findViewById(R.id.tvMessage);
        Button btn = (Button) contentView.findViewById(R.id.btnNegative);
        setNegativeButtonText(negativeText);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchButtonClick(DialogInterface.BUTTON_NEGATIVE);
            }
        });
        btn = (Button) contentView.findViewById(R.id.btnPositive);
        setPositiveButtonText(positiveText);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchButtonClick(DialogInterface.BUTTON_POSITIVE);
            }
        });

        setTitle(title);
        setMessage(message);
        listView = (ListView) contentView.findViewById(R.id.lvItems);
        // The tapped row's index is passed as the listener's which argument, so tapping the third
        // item sends 2.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (itemListener != null)
                    itemListener.onClick(CommonAlertDialog.this, position);
                // Uses dismiss rather than cancel, so an item tap does not fire an
                // OnCancelListener the way a button click does.
                dismiss();
            }
        });
        // Replays a setItems call made before creation, now that listView exists and the adapter
        // can be attached.
        if (items != null && itemListener != null) {
            setItems(items, itemListener);
        }

        // Forces the window to the centre of the screen, whatever gravity the dialog style sets.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        onWindowAttributesChanged(layoutParams);
        // Must run after both button texts are applied. If either button is GONE, the divider
        // image between them is hidden too, leaving no separator beside a single button.
        hideIntervalIfAnyButtonHidden();
        created = true;
    }

    private void hideIntervalIfAnyButtonHidden() {
        Button negativeButton = (Button) findViewById(R.id.btnNegative);
        Button positiveButton = (Button) findViewById(R.id.btnPositive);
        if (positiveButton.getVisibility() == View.GONE
                || negativeButton.getVisibility() == View.GONE) {
            ImageView intervalView = (ImageView) findViewById(R.id.ivInterval);
            intervalView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors setPositiveButton. Before creation the text is only stored, and onCreate applies it
     * through setNegativeButtonText.
     */
    public void setNegativeButton(String text, android.content.DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeText = text;
        if (created)
            setNegativeButtonText(text);
    }
}
