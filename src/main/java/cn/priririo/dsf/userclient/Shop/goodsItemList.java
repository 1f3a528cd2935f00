/*
 * A cart line given both values at construction. The count is an int with no bounds check, so zero
 * or negative counts are stored as given.
 */
package cn.priririo.dsf.userclient.Shop;

/**
 * One cart line: a goods id and how many of it.
 */
public class goodsItemList {

    private String goodsId;
    private int goodsCount;

    public goodsItemList(String goodsId, int goodsCount) {
        this.goodsId = goodsId;
        this.goodsCount = goodsCount;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }
}
