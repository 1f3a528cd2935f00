package cn.priririo.dsf.userclient.Bean;

/**
 * x is the longitude, y the latitude.
 */
public class WorkerLocation {
    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
