package allelin.bean;

import java.util.List;

/**
 * A goods brand. The panel's "all" entry keeps the server's brands as its child list.
 */
public class BrandBean extends GoodsFieldBean {

    public BrandBean(String name, List<BrandBean> child) {
        super(name, child);
    }

    public void setData(List<BrandBean> data) {
        this.child = data;
    }
}
