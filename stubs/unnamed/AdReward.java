// Stand-in for the ad SDK's reward of a watched rewarded ad; nothing reads its contents.
package unnamed;

public class AdReward {
}
