/*
 * Pairs two int positions, typeIndex and foodIndex, both set by the constructor.
 */
package cn.priririo.dsf.userclient.Bean;

public class ShopCarIndex {
    public int getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public int getFoodIndex() {
        return foodIndex;
    }

    public void setFoodIndex(int foodIndex) {
        this.foodIndex = foodIndex;
    }

    /**
     * No bounds are checked, so negative or out-of-range positions are stored as given.
     */
    int typeIndex;
    int foodIndex;

    public ShopCarIndex(int typeIndex, int foodIndex) {
        this.typeIndex = typeIndex;
        this.foodIndex = foodIndex;
    }
}
