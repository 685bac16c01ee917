/*
 * An open, empty Fragment base that other fragments can extend.
 */
package com.melvomex.eid.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
