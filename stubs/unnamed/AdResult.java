// Stand-in for the ad SDK's result of a watched rewarded ad; nothing reads its contents.
package unnamed;

public class AdResult {
}
