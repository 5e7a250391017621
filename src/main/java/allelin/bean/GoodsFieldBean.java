package allelin.bean;

import java.util.List;

/**
 * One option of a goods filter panel (type, brand or style). An id of 0 means no filter.
 */
public class GoodsFieldBean {
    protected long id;
    protected String name;
    protected List<? extends GoodsFieldBean> child;

    public GoodsFieldBean(String name, List<? extends GoodsFieldBean> child) {
        this.name = name;
        this.child = child;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<? extends GoodsFieldBean> getChild() {
        return child;
    }
}
