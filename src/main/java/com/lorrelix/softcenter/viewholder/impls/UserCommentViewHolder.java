/*
 * Fills one comment row with the commenter's avatar, name, comment text and a formatted date.
 * Besides serving as a list holder, it is created by PosterAppViewHolder around each
 * sample-comment slot.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.CommentMeta;
import com.lorrelix.softcenter.manager.ImageLoader;
import com.lorrelix.softcenter.utils.SoftUtil;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;

public class UserCommentViewHolder extends BaseViewHolder<CommentMeta>{

    private ImageView mUserIcon;
    private TextView mName;
    private TextView mCommentContent;
    private TextView mCommitDate;

    public UserCommentViewHolder(View itemView) {
        super(itemView);
        mUserIcon = itemView.findViewById(R.id.icon);
        mName = itemView.findViewById(R.id.name);
        mCommentContent = itemView.findViewById(R.id.content);
        mCommitDate = itemView.findViewById(R.id.date);
    }

    @Override
    public void setUpView(CommentMeta model, int position, View container) {
        // Clears the backgrounds of all four views before their content is set.
        mUserIcon.setBackground(null);
        mName.setBackground(null);
        mCommentContent.setBackground(null);
        mCommitDate.setBackground(null);
        mName.setText(model.getName());
        mCommentContent.setText(model.getComment());
        // The timestamp is in seconds and is scaled to milliseconds; for example, 1,500,000,000
        // becomes 1,500,000,000,000. The L suffix keeps the product in long arithmetic.
        long date = model.getTimestamp() * 1000L;
        // The pattern renders year, month and day separated by slashes.
        mCommitDate.setText(SoftUtil.formatterDate("yyyy/MM/dd",date));
        ImageLoader.loadItemIcon(mUserIcon, model.getAvatar());
    }

    /**
     * Callers may set this before setUpView; PosterAppViewHolder uses two lines.
     */
    public void setContentLines(int lines) {
        mCommentContent.setLines(lines);
    }
}
