/* Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt here). */
package cn.gundam.sdk.shell.even;

/** Its @Subscribe methods receive the SDK's events. */
public abstract class SDKEventReceiver {
}
