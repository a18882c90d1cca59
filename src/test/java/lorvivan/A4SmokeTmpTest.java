package lorvivan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import lorvivan.activity.*;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.lib.model.google.Coordinate;
import lorvivan.model.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class A4SmokeTmpTest {

    private void user(android.content.Context c) {
        User u = new User();
        u.setPhone_number("09120000000");
        UserInstance.setUser(u, c);
        Handshake h = new Handshake();
        Handshake info = new Handshake();
        info.setAbout("درباره ما متن");
        info.setRules("قوانین");
        h.setInformation(info);
        UserInstance.setHandshake(h, c);
    }

    private static void draw(android.app.Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        java.io.File f = new java.io.File("/tmp/a4/" + name + ".png");
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    public void map() throws Exception {
        TestSupport.base();
        user(org.robolectric.RuntimeEnvironment.getApplication());
        AppInstance.getInstance().setLatLng(new Coordinate(37.28, 49.58));
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        ViewGroup frame = c.get().findViewById(646464646);
        TestSupport.waitFor(() -> frame.getChildCount() > 3);
        TestSupport.idle(3000);
        System.out.println("MAP children " + frame.getChildCount());
        System.out.println("AppInstance latlng " + AppInstance.getInstance().getLatLng().getAddressText());
        draw(c.get(), "map");
    }

    @Test
    public void screens() throws Exception {
        TestSupport.base();
        user(org.robolectric.RuntimeEnvironment.getApplication());
        AppInstance.getInstance().setAboutType(AboutActivity.AboutType.RULE);
        ActivityController<AboutActivity> a = Robolectric.buildActivity(AboutActivity.class).setup();
        assertFalse(a.get().isFinishing());
        draw(a.get(), "about");
        Category cat = new Category(); cat.setCategory_title("دسته"); cat.setCategory_id("1");
        AppInstance.getInstance().setCategory(cat);
        ActivityController<CategoryActivity> ca = Robolectric.buildActivity(CategoryActivity.class).setup();
        TestSupport.idle(2000);
        draw(ca.get(), "category");
        ActivityController<SignActivity> s = Robolectric.buildActivity(SignActivity.class).setup();
        TestSupport.idle(500);
        draw(s.get(), "sign");
        Feed feed = new Feed(); feed.setPost_id("1");
        AppInstance.getInstance().setFeed(feed);
        ActivityController<FeedActivity> f = Robolectric.buildActivity(FeedActivity.class).setup();
        TestSupport.idle(1500);
        draw(f.get(), "feed");
        ActivityController<LaunchActivity> l = Robolectric.buildActivity(LaunchActivity.class).setup();
        TestSupport.idle(300);
        draw(l.get(), "launch");
        ActivityController<ShareActivity> sh = Robolectric.buildActivity(ShareActivity.class).setup();
        ActivityController<ProfileActivity> p = Robolectric.buildActivity(ProfileActivity.class).setup();
        ActivityController<OrderActivity> o = Robolectric.buildActivity(OrderActivity.class).setup();
        TestSupport.idle(1500);
        draw(o.get(), "orders");
        ActivityController<CreateAddressActivity> ad = Robolectric.buildActivity(CreateAddressActivity.class).setup();
        TestSupport.idle(500);
        draw(ad.get(), "address");
    }
}
