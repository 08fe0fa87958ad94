// Stand-in for the Nitro modules runtime: the JS `null` as a variant member.
package com.jalderix.nitro.core

object NullType
