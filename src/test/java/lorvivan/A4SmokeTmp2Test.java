package lorvivan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import lorvivan.activity.*;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.model.*;

@RunWith(RobolectricTestRunner.class)
public class A4SmokeTmp2Test {

    @Test
    public void flows() throws Exception {
        TestSupport.base();
        android.content.Context c = RuntimeEnvironment.getApplication();
        ActivityController<SignActivity> s = Robolectric.buildActivity(SignActivity.class).setup();
        s.get().login("09121234567");
        TestSupport.waitFor(() -> TestSupport.log().stream().anyMatch(l -> l.contains("SMS code for 09121234567")));
        String line = null;
        for (String l : TestSupport.log()) if (l.contains("SMS code for 09121234567")) line = l;
        String code = line.substring(line.lastIndexOf(':') + 1).trim();
        TestSupport.idle(300);
        s.get().verify(code);
        TestSupport.waitFor(() -> s.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s.get()).getResultCode());
        assertNotNull(UserInstance.getToken(c));
        System.out.println("A4 user " + UserInstance.getUser(c).getPhone_number() + " token " + UserInstance.getToken(c));

        ActivityController<CreateAddressActivity> a = Robolectric.buildActivity(CreateAddressActivity.class).setup();
        int before = UserInstance.getUser(c).getAddresses() == null ? 0 : UserInstance.getUser(c).getAddresses().length;
        Address address = new Address();
        address.setTitle("خانه"); address.setAddress_lat("37.28"); address.setAddress_long("49.58"); address.setCity("رشت"); address.setNeighbourhood("گلسار");
        a.get().sendAddRequest(address, true);
        TestSupport.waitFor(() -> UserInstance.getUser(c).getAddresses() != null && UserInstance.getUser(c).getAddresses().length == before + 1);
        Address added = UserInstance.getUser(c).getAddresses()[before];
        a.get().sendRemoveRequest(added);
        TestSupport.waitFor(() -> UserInstance.getUser(c).getAddresses().length == before);

        ActivityController<ProfileActivity> p = Robolectric.buildActivity(ProfileActivity.class).setup();
        Profile profile = new Profile(); profile.setName("نام تازه"); profile.setSex("male");
        p.get().updateProfile(profile);
        TestSupport.waitFor(() -> p.get().isFinishing());
        assertEquals("نام تازه", UserInstance.getUser(c).getProfile().getName());

        Category cat = new Category(); cat.setCategory_id("c1"); cat.setCategory_title("x");
        AppInstance.getInstance().setCategory(cat);
        ActivityController<CategoryActivity> ca = Robolectric.buildActivity(CategoryActivity.class).setup();
        TestSupport.idle(1500);
        androidx.recyclerview.widget.RecyclerView rv = find(ca.get().getWindow().getDecorView());
        System.out.println("A4 category items " + rv.getAdapter().getItemCount());

        ActivityController<OrderActivity> o = Robolectric.buildActivity(OrderActivity.class).setup();
        TestSupport.idle(1500);
        System.out.println("A4 orders " + find(o.get().getWindow().getDecorView()).getAdapter().getItemCount());

        Payment pay = new Payment(); pay.setPrice(10000); pay.setPayment_type("Wallet");
        // charge through the stand-in the way ChargeDrag does
        final String[] link = new String[1];
        o.get().oracle().chargeWallet(new lorvivan.lib.oracle.interfaces.ResultClass() {
            @Override public void onResult(String r) { link[0] = new com.google.gson.Gson().fromJson(r, Transaction.class).getData().getLink(); }
        }, pay);
        TestSupport.waitFor(() -> link[0] != null);
        pay.setLink(link[0]);
        AppInstance.getInstance().setPayment(pay);
        ActivityController<PaymentActivity> pa = Robolectric.buildActivity(PaymentActivity.class).setup();
        System.out.println("A4 browse " + shadowOf(pa.get()).getNextStartedActivity());
        pa.pause(); pa.resume();
        TestSupport.idle(1500);
        System.out.println("A4 payment texts " + texts(pa.get().getWindow().getDecorView()));
    }

    static androidx.recyclerview.widget.RecyclerView find(android.view.View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) return (androidx.recyclerview.widget.RecyclerView) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { androidx.recyclerview.widget.RecyclerView r = find(((android.view.ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }
    static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
