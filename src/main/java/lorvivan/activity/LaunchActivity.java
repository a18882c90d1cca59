/*
 * Runs the startup sequence. Once the view is attached it waits 500 ms and sends a handshake
 * carrying the app's version code. It stores the handshake data, then either shows an update
 * dialog or goes on to loadUser. loadUser sends the visitor to SignActivity when no user is
 * stored. Otherwise it fetches the account, saves it through UserInstance, and routes to a ban
 * dialog, to DashboardActivity after fetching rates, or to MainActivity. Every request sends
 * errors and connection failures to showError and showConnection, and retries by calling its own
 * method again.
 */
package lorvivan.activity;

import android.content.DialogInterface;
import android.view.View;

import com.google.gson.Gson;

import lorvivan.Application;
import lorvivan.BuildConfig;
import lorvivan.R;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.dialog.AppAlertDialog;
import lorvivan.model.Filter;
import lorvivan.model.Handshake;
import lorvivan.model.Skill;
import lorvivan.model.User;
import lorvivan.view.LaunchView;

public class LaunchActivity extends BaseActivity
{
    @Override
    public void onCreate()
    {
        setFullScreenStatus();

        setStatusColorResource(R.color.fade);

        setContentView();
    }

    @Override
    public View createViewObject()
    {
        return new LaunchView(this);
    }

    @Override
    public void onAttached()
    {
        super.onAttached();

        // The handshake is started only from this delayed post and from onRetry, so it runs once
        // the view is attached rather than during onCreate.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                handshake();
            }
        }, 500);

    }

    /* handshake */

    private void handshake()
    {
        // Each call builds a new Filter, so a retry resends the same version code.
        Filter filter = new Filter();

        // The version sent here is the one compared with last_version below.
        filter.setApp_version(BuildConfig.VERSION_CODE);

        oracle().handshake(new ResultInterface()
        {
            @Override
            public void onBefore()
            {

            }

            @Override
            public void onResult(String result)
            {
                Handshake handshake = new Gson().fromJson(result, Handshake.class);

                // A null or data-less handshake goes through the normal error path with no text.
                if (handshake != null && handshake.getData() != null)
                {
                    // The data is stored before the version check, so it is saved whether the
                    // update dialog or the user load follows.
                    UserInstance.setHandshake(handshake.getData(), context);

                    // Any server version above the app's shows the update dialog. An equal or
                    // lower version loads the user directly.
                    if (handshake.getData().getLast_version() > BuildConfig.VERSION_CODE)
                    {
                        // The force flag decides what the dialog's neutral button does, and the
                        // download link is what the positive button opens.
                        showUpdate(handshake.getData().is_force(), handshake.getData().getDownload_link());
                    } else
                    {
                        loadUser();
                    }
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
                // A retry repeats the whole handshake, including the version check, rather than
                // only the failed parse.
                handshake();
            }
        }, filter);
    }

    private void showUpdate(final boolean force, final String link)
    {
        AppAlertDialog dialog = new AppAlertDialog(this);

        // Not cancelable, so the dialog can only be left through one of its two buttons.
        dialog.setCancelable(false);

        dialog.setMessage("نسخه جدیدی از برنامه در دسترس است، برای بروزرسانی اقدام کنید.");

        // The same force flag picks both the label and the action. When force is true the activity
        // closes. When it is false the update is skipped and loadUser continues the startup.
        dialog.setNeutralButton(force ? "خروج" : "صرف نظر", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();

                if (force)
                {
                    finish();
                } else
                {
                    loadUser();
                }
            }
        });

        dialog.setPositiveButton("بروزرسانی", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // This listener neither dismisses the dialog nor calls loadUser, so opening the
                // link does not move the startup flow forward.
                intentBrowse(link);
            }
        });

        dialog.show();
    }

    /* user fetch */

    private void loadUser()
    {
        // With no stored user, no request is sent and the visitor goes straight to sign-in.
        if (UserInstance.isEmpty(context))
        {
            redirect(SignActivity.class);

        } else
        {
            // One callback serves both account endpoints chosen at the end of the method.
            ResultInterface callback = new ResultInterface()
            {
                @Override
                public void onBefore()
                {

                }

                @Override
                public void onResult(String result)
                {
                    User user = new Gson().fromJson(result, User.class);

                    if (user != null && user.getData() != null)
                    {
                        // user_information wins when both parts are present, so a response
                        // carrying both is stored as a plain user and its specialist part is
                        // ignored. If neither is present, nothing new is stored and the read below
                        // returns whatever UserInstance already held.
                        if (user.getData().getUser_information() != null)
                        {
                            UserInstance.setUser(user.getData().getUser_information(), context);

                        } else if (user.getData().getSpecialist() != null)
                        {
                            // The same JSON is parsed a second time as Skill to reach the
                            // categories. Any failure there only prints a trace, and the
                            // specialist is still stored below.
                            try
                            {
                                Skill skill = new Gson().fromJson(result, Skill.class);

                                UserInstance.setServices(skill.getData().getSpecialist().getCategories(), context);

                            } catch (Throwable e)
                            {
                                e.printStackTrace();
                            }

                            UserInstance.setUser(user.getData().getSpecialist(), context);
                        }

                        // context.user is refreshed from storage, so the checks below use the
                        // stored copy rather than the parsed response.
                        context.user = UserInstance.getUser(context);

                        // The two kinds of account are blocked by different flags. For isOstad,
                        // is_active 0 blocks; otherwise is_banned 1 blocks. For example, a
                        // non-Ostad user with is_banned 0 reaches MainActivity whatever is_active
                        // holds.
                        if (Application.isOstad())
                        {
                            if (context.user.getIs_active() == 0)
                            {
                                showBanMessage();
                            } else
                            {
                                getRates();
                            }

                        } else
                        {
                            if (context.user.getIs_banned() == 1)
                            {
                                showBanMessage();
                            } else
                            {
                                context.redirect(MainActivity.class);
                            }
                        }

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
                    loadUser();
                }
            };

            // The account endpoint follows the same isOstad split as the checks above.
            if (Application.isOstad())
            {
                oracle().getOstad(callback);
            } else
            {
                oracle().getUser(callback);
            }
        }
    }

    private void getRates()
    {
        // The request body is a new User carrying only the specialist id.
        User user = new User();

        user.setSpecialist_id(this.user.getSpecialist_id());

        oracle().getSpecialistRates(new ResultInterface()
        {
            @Override
            public void onBefore()
            {

            }

            @Override
            public void onResult(String result)
            {
                // The raw response string is stored as is, with no parsing here, before the
                // dashboard opens. Any answer that reaches onResult leads to the dashboard.
                UserInstance.setRates(context, result);

                context.redirect(DashboardActivity.class);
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
                getRates();
            }
        }, user);
    }

    private void showBanMessage()
    {
        // Not cancelable and with an exit button only, so a blocked account cannot get past the
        // launch screen.
        AppAlertDialog dialog = new AppAlertDialog(context);

        dialog.setCancelable(false);

        dialog.setMessage("دسترسی حساب شما محدود شده است، در صورت نیاز با پشتیبانی تماس حاصل نمایید.");

        dialog.setNeutralButton("خروج", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                context.finish();
            }
        });

        dialog.show();
    }

    @Override
    public boolean isLaunchActivity()
    {
        // Overrides the BaseActivity flag to mark this class as the launch screen.
        return true;
    }
}
