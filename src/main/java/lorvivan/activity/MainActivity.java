/*
 * Home screen that loads its sections in a fixed chain: banners, service categories, ads, popular
 * items, then news. Each step starts the next only from its onResult. Each onBefore turns the
 * refresh indicator on. It is turned off on an error or connection failure, or one second after
 * news arrives. A failure stops the chain at that step, and a retry resumes from that step rather
 * than from banners. The unread-message badge is fetched on its own, outside the chain, and again
 * whenever updateMessages is called.
 */
package lorvivan.activity;

import android.graphics.Color;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Filter;
import lorvivan.model.Message;
import lorvivan.view.MainView;

public class MainActivity extends BaseActivity
{
    private MainView mainView;

    @Override
    public void onCreate()
    {
        setFullScreenStatus();

        setStatusColor(Color.TRANSPARENT);

        setContentView();

        getBanners();

        // getMessages is started right after getBanners without waiting for it, and its result
        // affects only the badge.
        getMessages();
    }

    @Override
    public View createViewObject()
    {
        return mainView = new MainView(this);
    }

    private void getBanners()
    {
        // Banners and ads use the same full filter and differ only in is_advertise, 0 here and 1
        // in getAds.
        Filter filter = Filter.full();

        filter.setIs_advertise(0);

        oracle().getBanners(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                mainView.fetchBanners(result);

                // Service categories are requested only after the banners have been shown.
                getServices();
            }

            @Override
            public void onError(String errorText)
            {
                // Stopping the spinner here is needed because no later step will run to stop it.
                setRefreshing(false);

                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                getBanners();
            }
        }, filter);
    }

    private void getServices()
    {
        oracle().getServiceCategories(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                mainView.fetchServices(result);

                // Ads are requested only after the categories have been shown.
                getAds();
            }

            @Override
            public void onError(String errorText)
            {
                setRefreshing(false);

                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                getServices();
            }
        });
    }

    private void getAds()
    {
        Filter filter = Filter.full();

        filter.setIs_advertise(1);

        oracle().getAds(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                mainView.fetchAdvertise(result);

                // Popular items are requested only after the ads have been shown.
                getPopular();
            }

            @Override
            public void onError(String errorText)
            {
                setRefreshing(false);

                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                getAds();
            }
        }, filter);
    }

    private void getPopular()
    {
        oracle().getPopular(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                mainView.fetchPopular(result);

                // News, the last step, is requested only after the popular items have been shown.
                getNews();
            }

            @Override
            public void onError(String errorText)
            {
                setRefreshing(false);

                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                getPopular();
            }
        });
    }

    private void getNews()
    {
        // Unlike banners and ads, news sends the full filter without setting is_advertise.
        Filter filter = Filter.full();

        oracle().getNews(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                mainView.fetchNews(result);

                // Only the last step of the chain stops the spinner on success, and only after a
                // one-second delay.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setRefreshing(false);
                    }

                }, 1000);
            }

            @Override
            public void onError(String errorText)
            {
                setRefreshing(false);

                showError(this, errorText);
            }

            @Override
            public void onConnection()
            {
                setRefreshing(false);

                showConnection(this);
            }

            @Override
            public void onRetry()
            {
                getNews();
            }
        }, filter);
    }

    private void getMessages()
    {
        oracle().getMessages(new ResultInterface()
        {
            @Override
            public void onBefore()
            {

            }

            @Override
            public void onResult(String result)
            {
                // Example: messages with is_read 0, 1, 0 give 2. A response without data or
                // messages still sets 0, which clears the badge.
                int badges = 0;

                Message message;
                try
                {
                    message = new Gson().fromJson(result, Message.class);
                } catch (JsonSyntaxException e)
                {
                    // An unparsable answer is ignored as an error is, so the badge stays as it was.
                    return;
                }

                if (message != null && message.getData() != null && message.getData().getMessages() != null)
                {
                    Message[] messages = message.getData().getMessages();

                    for (final Message item : messages)
                    {
                        if (item.getIs_read() == 0)
                        {
                            badges++;
                        }
                    }
                }

                // Guards against a result that arrives before createViewObject has assigned the
                // view.
                if (mainView != null)
                {
                    mainView.setNotifications(badges);
                }
            }

            // Unlike the section requests, failures here show no dialog, so a badge failure never
            // interrupts the home screen.
            @Override
            public void onError(String errorText)
            {

            }

            @Override
            public void onConnection()
            {

            }

            @Override
            public void onRetry()
            {
                getMessages();
            }
        });
    }

    @Override
    public void updateActivity()
    {
        super.updateActivity();

        if (mainView != null)
        {
            // Lets the view re-read the user after BaseActivity signals an update.
            mainView.recheckUser();
        }
    }

    @Override
    public void updateMessages()
    {
        super.updateMessages();

        // Re-fetches only the badge count; the section chain is not reloaded.
        getMessages();
    }
}
