/*
 * Declares the HTTP calls the app makes, one interface method per call, with no method bodies:
 * each method returns a Rest and takes a ResultInterface as its first argument. A method
 * annotation gives the verb and full URL, and parameter annotations tag each argument's role:
 * @JSON for a model-object body, @REPLACE for URL placeholder values, @MULTIPART for the upload
 * map. Most paths hang off the IP constant and are split into user, specialist, admin and public
 * areas. Two calls use absolute map-service URLs instead, and a few plain page-link constants sit
 * at the top.
 */
package lorvivan;

import java.util.HashMap;

import lorvivan.lib.oracle.Rest;
import lorvivan.lib.oracle.interfaces.ApiAttributes;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.model.Address;
import lorvivan.model.Feed;
import lorvivan.model.Filter;
import lorvivan.model.MapIrModel;
import lorvivan.model.Order;
import lorvivan.model.Payment;
import lorvivan.model.Rate;
import lorvivan.model.User;
import lorvivan.model.Voucher;

/**
 * Fields of an interface are implicitly public static final, and annotation values must be
 * compile-time constants, so IP has to stay a constant String for every Api.IP+path annotation
 * below to compile.
 */
public interface Api extends ApiAttributes {

    // ------------------------------------------------------------------------------------

    String IP="https://server.service.example";						// server address

    // ------------------------------------------------------------------------------------

    String BLOG="https://service.example/thisGil/inner-blog.html?post-id=";  				// address to the blog
    /**
     * Like BLOG, ends in an open id= query parameter, so callers append an id to get a usable page
     * link.
     */
    String SHARE="https://service.example/thisGil/introduce.html?id=";					// address to the social page
    /**
     * A plain page link, not an API base; no request method here is built on it.
     */
    String KASB="https://ecunion.ir/landing/2390/business";							// address to the kasb landing page
    /**
     * A complete link whose query is already filled in, so nothing is appended to it.
     */
    String ENAMAD="https://enamad.ir/DomainListForMIMT?se=service.example"; // enamad site


    // ------------------------------------------------------------------------------------

    @POST(Api.IP+"/users/user/validateSMS")
    Rest validateSms(ResultInterface result, @JSON User body);

    /**
     * Sends the same User body type as validateSms and register; only the path differs between the
     * three.
     */
    @POST(Api.IP+"/users/user/login")
    Rest login(ResultInterface result, @JSON User body);

    @POST(Api.IP+"/users/user/register")
    Rest register(ResultInterface result, @JSON User body);

    @GET("https://map.ir/fast-reverse?lat={}&lon={}")
    Rest reverseGeoCode(ResultInterface result, @REPLACE String lat, @REPLACE String lon);

    /**
     * Also bypasses IP, so changing the server address does not move this call; the query travels
     * in a MapIrModel body.
     */
    @POST("https://map.ir/search/v2")
    Rest searchAddress(ResultInterface result, @JSON MapIrModel body);

    /**
     * setProfile and setAvatar both post a User, to different paths.
     */
    @POST(Api.IP+"/users/user/setProfile")
    Rest setProfile(ResultInterface result, @JSON User body);

    @POST(Api.IP+"/users/user/setAvatar")
    Rest setAvatar(ResultInterface result, @JSON User body);

    /**
     * Takes an Address model rather than a User, though it sits under the same user path.
     */
    @POST(Api.IP+"/users/user/setAddress")
    Rest setAddress(ResultInterface result, @JSON Address body);

    /**
     * No body, since the callback is the only argument; the path says getProfile even though the
     * method is named getUser.
     */
    @POST(Api.IP+"/users/user/getProfile")
    Rest getUser(ResultInterface result);

    /**
     * Fetches main categories with no filter, unlike the sub-category calls that follow.
     */
    @POST(Api.IP+"/categories/public/getAllMain")
    Rest getServiceCategories(ResultInterface result);

    /**
     * This method, getServices and searchService all post a Filter to the same getAllSub endpoint,
     * so only the Filter contents tell the three requests apart.
     */
    @POST(Api.IP+"/categories/public/getAllSub")
    Rest getServicesSubCategories(ResultInterface result, @JSON Filter body);

    @POST(Api.IP+"/categories/public/getAllSub")
    Rest getServices(ResultInterface result, @JSON Filter body);

    @POST(Api.IP+"/categories/public/getAllSub")
    Rest searchService(ResultInterface result, @JSON Filter body);

    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ---------Main service----------------------------------------

    @POST(Api.IP+"/upload")
    Rest uploadFile(ResultInterface result, @MULTIPART HashMap<String,Object> body);

    /**
     * No body, so the server receives only the path.
     */
    @POST(Api.IP+"/reserves/user/getTimes")
    Rest getTimeMap(ResultInterface result);

    /**
     * Creates a reserve from an Order body.
     */
    @POST(Api.IP+"/reserves/user/create")
    Rest submitService(ResultInterface result, @JSON Order body);  //---- create order----

    /**
     * The user's reserve list is narrowed by a Filter, while getApplications below sends an Order
     * instead.
     */
    @POST(Api.IP+"/reserves/user/getReserves")
    Rest getOrders(ResultInterface result, @JSON Filter body);

    /**
     * Posts an Order, on the user path, to list the applications made for it.
     */
    @POST(Api.IP+"/reserves/user/getApplications")
    Rest getApplications(ResultInterface result, @JSON Order body);

    /**
     * Apply and decline are on the specialist path and take the same Order body.
     */
    @POST(Api.IP+"/reserves/specialist/apply")
    Rest applyRequest(ResultInterface result, @JSON Order body);

    @POST(Api.IP+"/reserves/specialist/decline")
    Rest declineRequest(ResultInterface result, @JSON Order body);

    /**
     * On the user path: the user accepts one specialist's application for an order.
     */
    @POST(Api.IP+"/reserves/user/acceptApplication")
    Rest acceptRequest(ResultInterface result, @JSON Order body); // when user selects an applied item

    /**
     * Lives under the public admin path and sends a Filter body.
     */
    @POST(Api.IP+"/admins/public/handshake")
    Rest handshake(ResultInterface result, @JSON Filter body);


    // ---------Main service----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------

    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ---------News----------------------------------------

    @POST(Api.IP+"/blog/user/getAllPosts")
    Rest getNews(ResultInterface result, @JSON Filter body);

    /**
     * Sends a Feed to fetch one post, while getNews sends a Filter for the list.
     */
    @POST(Api.IP+"/blog/user/getOnePost")
    Rest getFeed(ResultInterface result, @JSON Feed body);

    // ---------News----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------

    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ---------Ads----------------------------------------

    @POST(Api.IP+"/banners/user/get")
    Rest getAds(ResultInterface result, @JSON Filter body);

    /**
     * Same endpoint and body type as getAds, so the two differ only by name.
     */
    @POST(Api.IP+"/banners/user/get")
    Rest getBanners(ResultInterface result, @JSON Filter body);

    // ---------Ads----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------

    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ---------Specialist----------------------------------------

    @POST(Api.IP+"/specialists/specialist/getProfile")
    Rest getOstad(ResultInterface result);

    @POST(Api.IP+"/reserves/specialist/getNew")
    Rest getListStateNew(ResultInterface result, @JSON Filter body);

    @POST(Api.IP+"/v2/getApplied")
    Rest getListStateApplied(ResultInterface result, @JSON Filter body);

    @POST(Api.IP+"/reserves/specialist/getTodo")
    Rest getListStateFinal(ResultInterface result, @JSON Filter body);


    /**
     * workFinished and reachedToPlace both post an Order under /v2.
     */
    @POST(Api.IP+"/v2/WorkFinish")
    Rest workFinished(ResultInterface result,  @JSON Order body);

    @POST(Api.IP+"/v2/ReachTO")
    Rest reachedToPlace(ResultInterface result,  @JSON Order body);

    /**
     * Uses the user cancel path even though it is placed among the specialist calls.
     */
    @POST(Api.IP+"/reserves/user/cancel")
    Rest cancelOrder(ResultInterface result,  @JSON Order body);

    /**
     * Sends a Rate body under /v2 to rate a reserve.
     */
    @POST(Api.IP+"/v2/user_rateReserve")
    Rest writeComment(ResultInterface result,  @JSON Rate body);

    // ---------Specialist----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------

    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ---------messages----------------------------------------

    @POST(Api.IP+"/messages/user/getAll") // get messages
    Rest getMessages(ResultInterface result);

    /**
     * Differs from getMessages only by the extra s at the start of the path segment.
     */
    @POST(Api.IP+"/smessages/user/getAll") // get messages
    Rest getOstadMessages(ResultInterface result);
    // ---------messages----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ---------pushy----------------------------------------

    @POST(Api.IP+"/users/user/setToken")  // sets push token
    Rest setPushToken(ResultInterface result, @JSON User body);

    /**
     * Same User body as setPushToken, sent to the specialist path instead.
     */
    @POST(Api.IP+"/specialists/specialist/setToken")  // sets push token for expert
    Rest setOstadPushToken(ResultInterface result, @JSON User body);

    // ---------pushy----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------

    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ---------Ostad LogIn----------------------------------------

    @POST(Api.IP+"/admins/expert/login")
    Rest loginOstad(ResultInterface result, @JSON User body);
    // ---------Ostad Log In----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ---------specialist report----------------------------------------
    @POST(Api.IP+"/reserves/specialist/getDone")
    Rest getOstadOrders(ResultInterface result, @JSON Filter body);

    /**
     * Specialist payment history, posted under /v2 with a Filter.
     */
    @POST(Api.IP+"/v2/specialists_getallpayment")
    Rest getOstadTransactions(ResultInterface result, @JSON Filter body);

    // ---------specialist report----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------

    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ---------Popular services----------------------------------------

    @POST(IP + "/categories/public/getPopularSub")
    Rest getPopular(ResultInterface results);

    // ---------Popular services----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------


    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ---------User payment method----------------------------------------

    @POST(Api.IP+"/v2/user_getallpayment")
    Rest getTransactions(ResultInterface result, @JSON Filter body);

    /**
     * Sends a Voucher body to look up a single voucher.
     */
    @POST(Api.IP+"/v2/Get_OneVoucher")
    Rest checkVoucher(ResultInterface result, @JSON Voucher body);

    /**
     * chargeWallet, chargeOstadWallet and payOrder all post a Payment to this one endpoint, so the
     * Payment contents decide which operation it is.
     */
    @POST(Api.IP+"/v2/user_createPayment")
    Rest chargeWallet(ResultInterface result, @JSON Payment body);

    @POST(Api.IP+"/v2/user_createPayment")
    Rest chargeOstadWallet(ResultInterface result, @JSON Payment body);

    @POST(Api.IP+"/v2/user_createPayment")
    Rest payOrder(ResultInterface result, @JSON Payment body);

    /**
     * Passes a User body to GetRate to fetch a specialist's rates.
     */
    @POST(Api.IP+"/v2/GetRate")
    Rest getSpecialistRates(ResultInterface result, @JSON User body);

    // --------- User payment method----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
}
