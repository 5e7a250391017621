package allelin.service;

import com.elrolor.hdbaselibrary.common.callback.ElroLorResult;
import com.elrolor.hdbaselibrary.common.entity.PageDataBean;

import java.util.List;

import allelin.bean.BrandBean;
import allelin.bean.SimpleGoodsBean;
import allelin.bean.StyleBean;
import allelin.bean.TypeBean;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The API server's goods calls for label printing (relative to UrlConstants.URL). Every answer
 * comes in the ElroLorResult envelope.
 */
public interface GoodsApi {

    /**
     * One page of goods (page from 1). A null brandId, typeId or styleId is left out of the query:
     * no filter on it.
     */
    @GET("goods/list")
    Observable<ElroLorResult<PageDataBean<SimpleGoodsBean>>> getGoodsList(@Query("page") int page,
                                                                        @Query("pageSize") int pageSize,
                                                                        @Query("brandId") Long brandId,
                                                                        @Query("typeId") Long typeId,
                                                                        @Query("styleId") Long styleId);

    @GET("goods/types")
    Observable<ElroLorResult<List<TypeBean>>> getTypeList();

    @GET("goods/brands")
    Observable<ElroLorResult<List<BrandBean>>> getBrandList();

    @GET("goods/styles")
    Observable<ElroLorResult<List<StyleBean>>> getStyleList();
}
