package com.anjlab.android.iab.v3;

/**
 * Stand-in for the in-app billing library's purchase record, handed to onProductPurchased.
 */
public class TransactionDetails {
}
