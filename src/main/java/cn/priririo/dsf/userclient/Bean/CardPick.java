/*
 * Carries a single int, posion, which is zero until the setter assigns it.
 */
package cn.priririo.dsf.userclient.Bean;

public class CardPick {
    int posion;

    public int getPosion() {
        return posion;
    }

    public void setPosion(int posion) {
        this.posion = posion;
    }
}
