/*
 * Asks the user to confirm deleting a group of apps and shows their icons in a list. The dialog is
 * its own TypeFactory for that list, so every row uses the local icon layout and an IconViewHolder
 * that only sets the app icon. Each button press reports true or false to the listener set by
 * setListener and then closes the dialog.
 */
package com.lorrelix.softcenter.ui.apk;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.LocalAppMeta;
import com.lorrelix.softcenter.recycler.BaseRecyclerAdapter;
import com.lorrelix.softcenter.recycler.TypeFactory;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;

import java.util.List;

class ConfirmDeleteDialog extends Dialog implements View.OnClickListener, TypeFactory {

    private ConfirmListener mListener;

    ConfirmDeleteDialog(Context context, List<LocalAppMeta> appMetas) {
        super(context, R.style.NoneTitleDialog);
        setContentView(R.layout.dialog_confirm_delete);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        TextView confirm = (TextView) findViewById(R.id.confirm);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(context, appMetas, this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Without a listener a press only dismisses the dialog.
        if (mListener != null) {
            if (id == R.id.cancel) {
                mListener.onClick(false);
            } else if (id == R.id.confirm) {
                mListener.onClick(true);
            }
        }
        // Dismisses on either button, whether or not a listener is set.
        dismiss();
    }

    public void setListener(ConfirmListener listener) {
        mListener = listener;
    }

    @Override
    public int type(int position, Object visiable) {
        return R.layout.item_icon_local;
    }

    @Override
    public BaseViewHolder createViewHolder(int type, View view) {
        // The type is ignored because only one layout is ever produced.
        return new IconViewHolder(view);
    }

    @Override
    public View getListContainer() {
        return findViewById(R.id.recycler_view);
    }

    /**
     * Receives true for confirm and false for cancel.
     */
    interface ConfirmListener {
        void onClick(boolean confirm);
    }

    /**
     * Binds only the icon of each LocalAppMeta; no text is shown.
     */
    private static class IconViewHolder extends BaseViewHolder<LocalAppMeta> {

        private ImageView mImageView;

        IconViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.icon);
        }

        @Override
        public void setUpView(LocalAppMeta model, int position, View container) {
            mImageView.setImageDrawable(model.getIcon());
        }
    }


}
