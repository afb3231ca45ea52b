/*
 * Holds four waiting counts under the suffixes A to D, each 0 until set. Unlike the other models
 * here, it is neither Serializable nor derived from M_Result.
 */
package com.syvovik.datamodel;

public class M_WaitingQueueList {

    private int count_A;
    private int count_B;
    private int count_C;
    private int count_D;

    /**
     * A count of zero can't be told apart from one that was never set.
     */
    public M_WaitingQueueList(){
        this.count_A = 0;
        this.count_B = 0;
        this.count_C = 0;
        this.count_D = 0;
    }

    public int getCount_A() {
        return count_A;
    }

    public void setCount_A(int count_A) {
        this.count_A = count_A;
    }

    public int getCount_B() {
        return count_B;
    }

    public void setCount_B(int count_B) {
        this.count_B = count_B;
    }

    public int getCount_C() {
        return count_C;
    }

    public void setCount_C(int count_C) {
        this.count_C = count_C;
    }

    public int getCount_D() {
        return count_D;
    }

    public void setCount_D(int count_D) {
        this.count_D = count_D;
    }
}
