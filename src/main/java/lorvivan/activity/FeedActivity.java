package lorvivan.activity;

import android.graphics.Color;
import android.view.View;

import com.google.gson.Gson;

import lorvivan.instance.AppInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Feed;
import lorvivan.view.FeedView;

/**
 * A news post, the one held in AppInstance (it closes at once without one). The header shows at
 * once; the post is then asked of the server and its page loads in the web view.
 */
public class FeedActivity extends BaseActivity
{
    private FeedView feedView;
    private Feed feed;

    @Override
    public void onCreate()
    {
        feed = AppInstance.getInstance().getFeed();

        if (feed == null)
        {
            finish();

            return;
        }

        setFullScreenStatus();

        setStatusColor(Color.TRANSPARENT);

        setContentView();

        getFeed();
    }

    @Override
    public View createViewObject()
    {
        return feedView = new FeedView(this);
    }

    /**
     * The answer holds the post under data.post.
     */
    private void getFeed()
    {
        Feed body = new Feed();

        body.setPost_id(feed.getPost_id());

        oracle().getFeed(new ResultInterface()
        {
            @Override
            public void onBefore()
            {

            }

            @Override
            public void onResult(String result)
            {
                Feed answer = new Gson().fromJson(result, Feed.class);

                if (answer != null && answer.getData() != null && answer.getData().getPost() != null)
                {
                    feedView.fetch(answer.getData().getPost());
                } else
                {
                    onError(null);
                }
            }

            @Override
            public void onError(String errorText)
            {
                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                getFeed();
            }
        }, body);
    }
}
