/*
 * Shows one page of articles in a ListView. The request runs on a ThreadPoolUtils worker, and its
 * result is posted back to the main looper before any view is touched. A row whose article has a
 * URL opens it in SimpleWebViewActivity with the article title.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privetor.activity.webview.SimpleWebViewActivity;
import com.privetor.adapter.ArticleAdapter;
import com.privetor.data.Article;
import com.privetor.data.RestResult;
import com.privetor.util.CommonUtils;
import com.privetor.util.ThreadPoolUtils;

import java.util.List;

/**
 * The full list of the articles of one kind ("type" extra: "inspect" for the inspection stories);
 * a row opens its page.
 */
public class ListActivity extends NoFragmentActivity {
    /**
     * Only page 1 of this size is requested, and nothing here loads further pages.
     */
    private static final int PAGE_SIZE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        // The title depends only on whether the "type" extra equals "inspect"; a missing extra
        // gives the second title.
        setupTitleBar("inspect".equals(getIntent().getStringExtra("type")) ? "检测案例" : "文章", R.drawable.left_arrow, 0);
        // The back button goes to this activity's onClick, which finishes the screen.
        findViewById(R.id.back).setOnClickListener(this);
        loadArticles();
    }

    private void loadArticles() {
        // Views may only change on the main thread, so the worker hands its result to this
        // handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final RestResult result = dataLoader.getArticle(1, PAGE_SIZE);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the user has left; without this check it
                        // would build an adapter for a closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        if (result.isSuccess()) {
                            showArticles((List<Article>) result.getData());
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * The list and the click listener share the same articles list, so a position maps straight to
     * its Article.
     */
    private void showArticles(final List<Article> articles) {
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArticleAdapter(this, articles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = articles.get(position);
                // Rows whose URL is empty do nothing when tapped.
                if (CommonUtils.isNotEmpty(article.getUrl())) {
                    Intent intent = new Intent(ListActivity.this, SimpleWebViewActivity.class);
                    intent.putExtra("title", article.getTitle());
                    intent.putExtra("url", article.getUrl());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
