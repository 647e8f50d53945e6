// Stand-in for AgentWeb 4.x (com.just.agentweb, not served by any registry here): the app's permission hook (none is set here).
package com.just.agentweb;

public interface PermissionInterceptor {
}
