// Stand-in for the anti-theft SDK's client types.
package com.youku.antitheftchain.interfaces;

public enum AntiTheftChainClientType {
    Internal
}
