/*
 * Declares a package-private class with no members or behaviour.
 */
package com.tencent.qqconnect.util;

class EmptyMarker
{
}
