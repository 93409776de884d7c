/*
 * Stand-in for the Cocos2d-x engine's in-app purchase product entry (billing is not rebuilt here):
 * it only holds the product id and its number.
 */
package org.cocos2dx.lib;

public class IAPEntity {
	public String productId;
	public int number;

	public IAPEntity(String productId, int number) {
		this.productId = productId;
		this.number = number;
	}
}
