/*
 * Holds one category of goods: a category name and the goods under it, each good stored as an
 * instance of the inner class goodsVOList with plain getters and setters. Every goods value is
 * kept as a String, so prices, fees, counts and stock must be parsed by whoever reads them. num is
 * the only int field and starts at 0.
 */
package cn.priririo.dsf.userclient.Shop;

import java.util.List;

public class Food {

    String classifyName;
    /**
     * Inside Food, the type goodsVOList names the inner class, while this field of the same name
     * holds the list. The field stays null until it is set.
     */
    List<goodsVOList> goodsVOList;

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public List<goodsVOList> getGoodsVOList() {
        return goodsVOList;
    }

    public void setGoodsVOList(List<goodsVOList> goodsVOList) {
        this.goodsVOList = goodsVOList;
    }

    /**
     * This class is not static, so each instance holds a reference to a Food and must be created
     * through one, as food.new goodsVOList().
     */
    public class goodsVOList {

        String goodsLogo;
        String goodsMetering;
        String goodsName;
        String id;
        String meteringMethodName;
        /**
         * Fee and price values are strings, so null or non-numeric text fails when a caller parses
         * it as a number.
         */
        String packFee;
        String presentPrice;
        String totalSalesVolume;
        String goodsCount;
        String oldPrice;
        String goodsStatus;
        String leadTime;
        /**
         * dayStock, daySalesCount and currentDayStock are separate strings, and nothing here keeps
         * them consistent with each other.
         */
        String dayStock;
        String daySalesCount;
        String currentDayStock;


        /**
         * A plain int starting at 0, unlike the string fields. setNum stores any value, negative
         * ones included.
         */
        int num = 0;


        /**
         * goodsCount is a string separate from num, and the two are not kept in step here.
         */
        public String getGoodsCount() {
            return goodsCount;
        }

        public void setGoodsCount(String goodsCount) {
            this.goodsCount = goodsCount;
        }


        public String getTotalSalesVolume() {
            return totalSalesVolume;
        }

        public void setTotalSalesVolume(String totalSalesVolume) {
            this.totalSalesVolume = totalSalesVolume;
        }

        public String getPackFee() {
            return packFee;
        }

        public void setPackFee(String packFee) {
            this.packFee = packFee;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }


        public String getCurrentDayStock() {
            return currentDayStock;
        }

        public void setCurrentDayStock(String currentDayStock) {
            this.currentDayStock = currentDayStock;
        }

        public String getDaySalesCount() {
            return daySalesCount;
        }

        public void setDaySalesCount(String daySalesCount) {
            this.daySalesCount = daySalesCount;
        }

        public String getDayStock() {
            return dayStock;
        }

        public void setDayStock(String dayStock) {
            this.dayStock = dayStock;
        }

        public String getGoodsLogo() {
            return goodsLogo;
        }

        public void setGoodsLogo(String goodsLogo) {
            this.goodsLogo = goodsLogo;
        }

        public String getGoodsMetering() {
            return goodsMetering;
        }

        public void setGoodsMetering(String goodsMetering) {
            this.goodsMetering = goodsMetering;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getGoodsStatus() {
            return goodsStatus;
        }

        public void setGoodsStatus(String goodsStatus) {
            this.goodsStatus = goodsStatus;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLeadTime() {
            return leadTime;
        }

        public void setLeadTime(String leadTime) {
            this.leadTime = leadTime;
        }

        public String getMeteringMethodName() {
            return meteringMethodName;
        }

        public void setMeteringMethodName(String meteringMethodName) {
            this.meteringMethodName = meteringMethodName;
        }

        public String getOldPrice() {
            return oldPrice;
        }

        public void setOldPrice(String oldPrice) {
            this.oldPrice = oldPrice;
        }

        public String getPresentPrice() {
            return presentPrice;
        }

        public void setPresentPrice(String presentPrice) {
            this.presentPrice = presentPrice;
        }
    }
}
