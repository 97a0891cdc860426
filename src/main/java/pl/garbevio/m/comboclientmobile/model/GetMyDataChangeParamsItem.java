/*
 * Extends StartupChangeItem with a single IdsHash string.
 */
package pl.garbevio.m.comboclientmobile.model;

public class GetMyDataChangeParamsItem extends StartupChangeItem {
	public String IdsHash;


}
