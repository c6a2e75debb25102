package com.tencent.mtt.external.market.inhost;

/**
 * The JavaScript object that the market plug-in makes for a page (IQQMarketInterface
 * .createQQMarketJsExtensions); the host only hands it on.
 */
public interface IQQMarketJsExtensions {
}
