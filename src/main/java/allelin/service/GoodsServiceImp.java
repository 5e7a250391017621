package allelin.service;

import com.elrolor.hdbaselibrary.common.callback.ElroLorAction;
import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.entity.PageDataBean;
import com.elrolor.hdbaselibrary.retrofit.Network;

import java.util.List;

import allelin.bean.BrandBean;
import allelin.bean.SimpleGoodsBean;
import allelin.bean.StyleBean;
import allelin.bean.TypeBean;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GoodsServiceImp implements GoodsService {

    /** Goods per page of the label list. */
    private static final int PAGE_SIZE = 20;

    @Override
    public void getTypeList(YRequestCallback<List<TypeBean>> callback) {
        request(Network.getApi(GoodsApi.class).getTypeList(), callback);
    }

    @Override
    public void getBrandList(YRequestCallback<List<BrandBean>> callback) {
        request(Network.getApi(GoodsApi.class).getBrandList(), callback);
    }

    @Override
    public void getStyleList(YRequestCallback<List<StyleBean>> callback) {
        request(Network.getApi(GoodsApi.class).getStyleList(), callback);
    }

    @Override
    public void getGoodsList(int page, long brandId, long typeId, long styleId, YRequestCallback<PageDataBean<SimpleGoodsBean>> callback) {
        // An id of 0 means no filter: it is sent as null, which leaves it out of the query.
        request(Network.getApi(GoodsApi.class).getGoodsList(page, PAGE_SIZE, orNull(brandId), orNull(typeId), orNull(styleId)), callback);
    }

    private static Long orNull(long id) {
        return id == 0 ? null : id;
    }

    /**
     * The request runs on the IO scheduler and the callbacks run on the Android main thread, so
     * callers may touch UI in them. A server-side failure is reported as code 0 with the server
     * message; thrown errors go to the ElroLorAction error handler instead. A null callback is
     * allowed; the result is then dropped.
     */
    private static <T> void request(Observable<ElroLorResult<T>> observable, final YRequestCallback<T> callback) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ElroLorResult<T>>() {
            @Override
            public void call(ElroLorResult<T> result) {
                if (result.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(result.data);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(0, result.message);
                    }
                }
            }
        }, new ElroLorAction(callback));
    }
}
