/*
 * Decides locally whether a request aimed at another user should be stopped over a blacklist
 * relation, and if so fails it with a synthetic HTTP error before it reaches the network. check
 * works out the target user's vid from the request parameters. It then asks BlackListService
 * whether either side has blocked the other, and records both flags in a JSON object. intercept
 * turns that same object into the error payload. isNeedIntercept keeps in a static flag, shared by
 * every instance, whether any blacklist entries exist at all.
 */
package com.tencent.calvaza.network;

import com.alibaba.fastjson.JSONObject;
import com.tencent.calvaza.bookinventory.BookInventoryService;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.intercept.InterceptResult;
import com.tencent.calvaza.network.intercept.Interceptor;
import com.tencent.calvaza.user.blacklist.model.BlackListService;
import com.tencent.calvaza.util.ServiceExpandKt;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;

public class BlockInterceptor implements Interceptor {
    public static final int NO_NEED = 0;
    public static final int NEED = 1;
    /**
     * -1 means not yet computed; otherwise it holds NEED or NO_NEED.
     */
    public static AtomicInteger needIntercept = new AtomicInteger(-1);

    public static String BLACK_ME_KEY = "isBlackMe";
    public static String BLACK_USER_KEY = "isBlackUser";
    public static final String ReviewId = "reviewId";
    public static final String BookInventoryId = "bookInventoryId";
    public static final String UserVids = "Vids";
    public static final String UserVid = "Vid";
    public static final String Undo = "undo";



    @Override
    public InterceptResult check(HashMap<String, Object> paramsMap) {
        // The target vid comes from three sources with rising precedence: an explicit Vid (Integer
        // or String), then the author of reviewId, then the author of bookInventoryId; a matching
        // later source replaces an earlier one.
        Object vid = paramsMap.get(UserVid);
        String Vid = null;

        if ((vid instanceof Integer || vid instanceof String)) {
            Vid = String.valueOf(vid);
        }
        Object reviewId = paramsMap.get(ReviewId);
        if (reviewId instanceof String) {
            String Id = (String) reviewId;
            User review = ServiceExpandKt.singleReviewService().getReviewAuthor(Id);
            if (review != null) {
                Vid = review.getUserVid();
            }
        }
        Object bookInventoryId = paramsMap.get(BookInventoryId);
        if (bookInventoryId instanceof String) {
            String id = (String) bookInventoryId;
            Vid = WRKotlinService.of(BookInventoryService.class).getBookInventoryAuthorVid(id);
        }
        boolean checkResult = false;
        JSONObject jsonObject = new JSONObject();

        // Both flags start as false, so the result info has both keys even when no vid was found
        // or the first check already matched.
        jsonObject.put(BLACK_ME_KEY, false);
        jsonObject.put(BLACK_USER_KEY, false);
        if (Vid != null) {
            checkResult = WRService.of(BlackListService.class).isBlackMeUserFromDB(String.valueOf(Vid));
            jsonObject.put(BLACK_ME_KEY, checkResult );    // 该用户 把 我 拉黑
            // The reverse check runs only when this user has not blocked me, so at most one flag
            // ends up true.
            if (!checkResult) {
                checkResult = WRService.of(BlackListService.class).isBlackUserFromDB(String.valueOf(Vid));
                jsonObject.put(BLACK_USER_KEY, checkResult);  // 我 把 该用户 拉黑
            }
        }

        InterceptResult interceptResult = new InterceptResult();
        interceptResult.setResult(checkResult);
        interceptResult.setResultInfo(jsonObject);
        return interceptResult;
    }

    @Override
    public Observable intercept(InterceptResult interceptResult) {

        // Mutates the result info produced by check, adding the error code, message and local
        // marker next to the two flags.
        JSONObject jsonObject = interceptResult.getResultInfo();
        jsonObject.put("errcode", -2050);
        jsonObject.put("errmsg", "User blacked");
        jsonObject.put("localBlock", true);

        HttpException httpException =
                new HttpException(Response.error(499, ResponseBody.create(MediaType.parse("application/json; charset=utf-8;"), "")));

        httpException.setJsonInfo(jsonObject.toJSONString());
        httpException.setErrMsg("User blacked");
        httpException.setErrorCode(-2050);
        return Observable.error(httpException);

    }

    @Override
    public boolean isNeedIntercept() {
        // The database is queried only while the flag is -1; after that, the stored answer is
        // returned.
        if(needIntercept.get() == -1) {
            int need = WRService.of(BlackListService.class).isExistBlackMeUser() ||
                            WRService.of(BlackListService.class).isExistBlackUser() ? NEED : NO_NEED;
            needIntercept.set(need);
        }
        return needIntercept.get() == NEED;
    }

}
