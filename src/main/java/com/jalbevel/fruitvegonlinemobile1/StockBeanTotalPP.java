/*
 * Holds one running total as a double, 0 until setTot replaces it.
 */
package com.jalbevel.fruitvegonlinemobile1;

public class StockBeanTotalPP {

    private double tot;

    public StockBeanTotalPP() {
    }

    public double getTot() {
        return tot;
    }

    public void setTot(double tot) {
        this.tot = tot;
    }
}
