/*
 * Empty final class with no members, holding a place in this package.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

public final class CoffeeMakerNamespace {
}
