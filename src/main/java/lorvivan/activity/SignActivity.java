package lorvivan.activity;

import android.view.View;

import com.google.gson.Gson;

import lorvivan.R;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Profile;
import lorvivan.model.User;
import lorvivan.view.SignView;

/**
 * Sign-in screen. A customer logs in or registers with a phone number and then sends the SMS code;
 * a specialist logs in with a username and password. A successful sign-in stores the token and the
 * user and closes with RESULT_OK, so the launch screen goes on to the home screen.
 */
public class SignActivity extends BaseActivity
{
    private SignView signView;

    /**
     * The number the last code was sent to; verify sends it back with the code.
     */
    private String phoneNumber;

    @Override
    public void onCreate()
    {
        setStatusColorResource(R.color.colorAccent);

        setContentView();
    }

    @Override
    public View createViewObject()
    {
        return signView = new SignView(this);
    }

    public void login(String phone)
    {
        User body = new User();

        body.setPhone_number(phone);

        sendCode(false, body);
    }

    public void register(String phone, String name)
    {
        Profile profile = new Profile();

        profile.setName(name);

        User body = new User();

        body.setPhone_number(phone);

        body.setProfile(profile);

        sendCode(true, body);
    }

    /**
     * Login and register both make the server send a code; on success the view moves to the code
     * page, which remembers which of the two a resend repeats.
     */
    private void sendCode(final boolean isRegister, final User body)
    {
        ResultInterface callback = new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                setRefreshing(false);

                phoneNumber = body.getPhone_number();

                signView.isRegister = isRegister;

                signView.changePage(2);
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
                sendCode(isRegister, body);
            }
        };

        if (isRegister)
        {
            oracle().register(callback, body);
        } else
        {
            oracle().login(callback, body);
        }
    }

    public void verify(final String code)
    {
        User body = new User();

        body.setPhone_number(phoneNumber);

        body.setCode(code);

        oracle().validateSms(signIn(new Runnable()
        {
            @Override
            public void run()
            {
                verify(code);
            }
        }), body);
    }

    /**
     * Specialist sign-in with username and password.
     */
    public void login(final String username, final String password)
    {
        User body = new User();

        body.setUsername(username);

        body.setPassword(password);

        oracle().loginOstad(signIn(new Runnable()
        {
            @Override
            public void run()
            {
                login(username, password);
            }
        }), body);
    }

    /**
     * The answer carries the token and the customer (user_information) or the specialist
     * (specialist) under data. Both are stored before the screen closes; an answer missing either
     * is handled as an error.
     */
    private ResultInterface signIn(final Runnable retry)
    {
        return new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                setRefreshing(false);

                User answer = new Gson().fromJson(result, User.class);

                User data = answer != null ? answer.getData() : null;

                User signed = data == null ? null : data.getUser_information() != null ? data.getUser_information() : data.getSpecialist();

                if (data == null || data.getToken() == null || signed == null)
                {
                    onError(null);

                    return;
                }

                UserInstance.setToken(data.getToken(), context);

                UserInstance.setUser(signed, context);

                user = signed;

                setResult(RESULT_OK);

                finish();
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
                retry.run();
            }
        };
    }
}
