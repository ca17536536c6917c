package com.tencent.calvaza.profile.fragment

/**
 * The header part of a profile screen, as the helpers that lay out around it see it: the fragment
 * that holds the header view and the empty view placed under it.
 */
internal class ProfileHeader(val profileFragment: ProfileFragment)
