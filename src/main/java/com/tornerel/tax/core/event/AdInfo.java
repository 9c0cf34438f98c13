/*
 * Plain public fields describing one ad: its format, price, type, network, id and name.
 */
package com.tornerel.tax.core.event;

public class AdInfo {
    public String format;
    public double price;
    public String type;
    public String network;
    public String id;
    public String name;
}
