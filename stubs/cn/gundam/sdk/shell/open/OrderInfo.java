/* Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt here). */
package cn.gundam.sdk.shell.open;

/** What the pay events carry. */
public class OrderInfo {
}
