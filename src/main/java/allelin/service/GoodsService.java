package allelin.service;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.entity.PageDataBean;

import java.util.List;

import allelin.bean.BrandBean;
import allelin.bean.SimpleGoodsBean;
import allelin.bean.StyleBean;
import allelin.bean.TypeBean;

/**
 * The goods and their filter options for label printing; every result is delivered through the
 * given callback, on the main thread.
 */
public interface GoodsService {

    void getTypeList(YRequestCallback<List<TypeBean>> callback);

    void getBrandList(YRequestCallback<List<BrandBean>> callback);

    void getStyleList(YRequestCallback<List<StyleBean>> callback);

    /**
     * One page of goods, 20 a page (page from 1), with the server's total. An id of 0 means no
     * filter on that field.
     */
    void getGoodsList(int page, long brandId, long typeId, long styleId, YRequestCallback<PageDataBean<SimpleGoodsBean>> callback);
}
