// Stand-in for the Facebook SDK's Profile: no profile is ever loaded here.
package com.facebook;

/**
 * Profile has no members here, unlike the SDK's, which carries the user's id and names.
 */
public final class Profile {
}
