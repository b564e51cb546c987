/*
 * Binds each Article's title into the tv_title view of an item_article row. The list and the
 * layout are handed to the AbstractListAdapter base.
 */
package com.privetor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.Article;

import java.util.List;

/**
 * Article titles, one a row.
 */
public class ArticleAdapter extends AbstractListAdapter<Article> {

    public ArticleAdapter(Context context, List<Article> articles) {
        super(context, articles, R.layout.item_article);
    }

    @Override
    public void convert(CommonViewHolder holder, Article article) {
        ((TextView) holder.findView(R.id.tv_title)).setText(article.getTitle());
    }
}
