package cn.priririo.dsf.userclient.Bean;

import java.util.List;
import cn.priririo.dsf.userclient.Shop.goodsItemList;

/**
 * The cart of one shop as saved in preferences: the goods with their counts, and showCar "1" when
 * the shop screen should open straight on the cart.
 */
public class ShopCar {

    private String showCar;
    private List<goodsItemList> goodsItemLists;

    public String getShowCar() {
        return showCar;
    }

    public void setShowCar(String showCar) {
        this.showCar = showCar;
    }

    public List<goodsItemList> getGoodsItemLists() {
        return goodsItemLists;
    }

    public void setGoodsItemLists(List<goodsItemList> goodsItemLists) {
        this.goodsItemLists = goodsItemLists;
    }
}
