/*
 * Binds one winner entry into a list row. The adapter calls convert for each row, which hands off
 * to bindWinner. bindWinner loads the head image as a circle into the iv view, passing the default
 * user portrait as the error image, and sets the user text.
 */
package com.ralrevel.toc.module.onePiece

import android.widget.ImageView
import com.privetor.activity.R
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.onePiece.OnePieceBean.PreviewActivityBean.WinnerBean
import com.ralrevel.toc.util.loadCircleImageWithError

object OnePieceWinnerConverter : ItemConverter<WinnerBean> {
    override fun convert(helper: ViewHolderHelper, item: WinnerBean) {
        bindWinner(helper, item)
    }

    fun bindWinner(helper: ViewHolderHelper, bean: WinnerBean) {
        val iv = helper.findView<ImageView>(R.id.iv)
        iv.loadCircleImageWithError(bean.head_img, R.drawable.img_head_portrait_user)
        helper.setText2(R.id.tv_user, bean.user)
    }
}
