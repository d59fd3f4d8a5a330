/*
 * Holds the user's profile as five ints fixed at construction, with getters and no setters.
 */
package com.caltenex.ble.conn.bean;

/**
 * The user's profile sent with sendUserInfo. Each value goes out as one byte, so it must lie in
 * 0 to 255.
 */
public class CRPUserInfo {
    private int height;
    private int weight;
    private int age;
    private int gender;
    private int stepsLength;

    /**
     * All five parameters are ints, so swapped arguments still compile; the order is height,
     * weight, age, gender, stepsLength.
     */
    public CRPUserInfo(int height, int weight, int age, int gender, int stepsLength) {
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.gender = gender;
        this.stepsLength = stepsLength;
    }

    @Override
    public String toString() {
        return "CRPUserInfo{" +
                "height=" + height +
                ", weight=" + weight +
                ", age=" + age +
                ", gender=" + gender +
                ", stepsLength=" + stepsLength +
                '}';
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public int getStepsLength() {
        return stepsLength;
    }

    public int getWeight() {
        return weight;
    }
}
