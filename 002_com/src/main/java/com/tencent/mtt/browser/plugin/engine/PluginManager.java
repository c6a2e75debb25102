/*
 * Keeps an in-memory list of installed plugins: packages that are not system apps, carry a
 * signature found in PluginEngine.signatures, and request the player extension permission.
 * scanPlugins rebuilds the list from every installed package; onPackageAdded and onPackageRemoved
 * change it one package at a time and then notify each registered PluginListener. addPluginInfo
 * does all the filtering, and both scanPlugins and onPackageAdded request permissions and
 * signatures so it has what it needs. getPlugins hands out the live list, so callers see later
 * changes.
 */
package com.tencent.mtt.browser.plugin.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PluginManager  
{
    private List<InstalledPlugin> plugins;
    private final String tag = "MttPackageManager";
    private Context context;
    private List<PluginListener> listeners;

    public PluginManager()
    {
        context = BrowserEngine.getInstance().getContext();
        plugins = new ArrayList<InstalledPlugin>();
        listeners = new ArrayList<PluginListener>();
    }

    /**
     * Filters in this order: system flag, signature match, then permissions; any failed step
     * returns without adding anything.
     */
    private void addPluginInfo(PackageInfo packageInfo)
    {        
        if(packageInfo == null || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
            return ;
        
        // Present only because callers ask for GET_SIGNATURES.
        Signature[] signas = packageInfo.signatures;
        
        if (signas == null)
            return ;

        boolean signatureValid = false;
        int signatureFlag = 0;
        
        String signature = null;
        
        int count = signas.length;
        
        // The break leaves only the inner loop, so a later matching package signature overwrites
        // an earlier one; for example a match at PluginEngine.signatures[2] gives signatureFlag 3.
        for (Signature sigNature : signas)
        {
            for (int i = 0; i < PluginEngine.signatures.length; i++)
            {
                if (PluginEngine.signatures[i].equals(sigNature))
                {
                    signatureValid = true;
                    signature = sigNature.toCharsString();
                    
                    // 1开始
                    signatureFlag = i + 1;
                    break;
                }
            }
        }
        
        if(!signatureValid)
            return ;
        
        String[] permissions = packageInfo.requestedPermissions;

        if (permissions == null)
            return;

        count = permissions.length;

        // Whichever of the player or theme permission comes first decides, compared without case:
        // player adds the package and theme stops the search without adding it.
        for (int i = 0; i < count; i++ )
        {
            String permission = permissions[i];
            
            if (permission.equalsIgnoreCase("com.tencent.mtt.extension.PLAYER"))
            {
                MetaPluginInfo metaPluginInfo = new MetaPluginInfo(context, packageInfo);
                
                metaPluginInfo.setState(signatureFlag);
                
                // Save signature
                if(signature != null)
                    metaPluginInfo.setSignature(signature);
                
                InstalledPlugin plugin = new InstalledPlugin(metaPluginInfo.getPackageName(), metaPluginInfo.getVersionName(), metaPluginInfo.getMime(),
                        metaPluginInfo.getAction(), metaPluginInfo.getVersionCode(), metaPluginInfo.getLinkId(), metaPluginInfo.getActivityName(), 
                        metaPluginInfo.getSignature());
                
                // There is no check for an entry with the same package name already in the list.
                plugins.add(plugin);
                break;
            }
            else if (permission.equalsIgnoreCase("com.tencent.mtt.extension.THEME"))
            {
                break;
            }
        }
    }

    /**
     * Removes only the first entry whose package name matches exactly, case included; an empty
     * name does nothing.
     */
    private void removePlugin(String pluginPackage)
    {
        if (TextUtils.isEmpty(pluginPackage))
            return ;

        for (Iterator<InstalledPlugin> it = plugins.iterator(); it.hasNext();)
        {           
            if (TextUtils.equals(it.next().getPackageName(), pluginPackage))
            {
                it.remove();
                break;
            }
        }
    }
    
    /**
     * Rebuilds the plugin list from the installed packages.
     */
   public void scanPlugins()
    {
        // The list is cleared before the early returns, so a failed lookup leaves it empty rather
        // than stale.
        if (plugins != null)
            plugins.clear();
        
        if (context == null)
            return ;
        
        PackageManager packMgr = context.getPackageManager();
        
        if (packMgr == null)
            return ;
        
        List<PackageInfo> packageInfos = packMgr.getInstalledPackages(PackageManager.GET_PERMISSIONS|PackageManager.GET_SIGNATURES);
        
        if (packageInfos == null)
            return ;
        
        PackageInfo packageInfo;

        for (int i = 0; i < packageInfos.size(); i++)
        {
            packageInfo = packageInfos.get(i);
            // Null entries are skipped so one bad entry does not stop the scan.
            if (packageInfo == null || plugins == null)
                continue;
            
            // Add plugin info
            addPluginInfo(packageInfo);
        }
    }
    
   /**
    * Uses the same signature match as addPluginInfo but without the system-app or permission
    * checks; an unknown package gives false through the caught lookup exception.
    */
   public boolean hasKnownSignature(String packageName)
   {
       if(packageName == null)
           return false;
       
       PackageManager packMgr = context.getPackageManager();
       
       if (packMgr == null)
           return false;
       
       PackageInfo packageInfo = null;
       
       try
       {
           packageInfo = packMgr.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS|PackageManager.GET_SIGNATURES);
       }
       catch (Exception e)
       {
           return false;
       }
       
       Signature[] signatures = packageInfo.signatures;
       
       boolean signatureValid = false;
       
       if(signatures != null)
       {
           for (Signature sigNature : signatures)
           {
               for (int i = 0; i < PluginEngine.signatures.length; i++)
               {
                   if (PluginEngine.signatures[i].equals(sigNature))
                   {
                       signatureValid = true;
                       int signatureIndex = i + 1;
                       break;
                   }
               }
           }
       }
       
       return signatureValid;
   }
   
   /**
    * packageName must be non-null; one package name, matched without case, returns a fixed hex
    * signature string and every other name returns null.
    */
   public String getKnownSignature(String packageName)
   {
       if(packageName.equalsIgnoreCase("com.unionpay.uppay"))
           return "30820267308201d0a00302010202044ecb7d98300d06092a864886f70d01010505003078310b30090603550406130238363111300f060355040813085368616e676861693111300f060355040713085368616e6768616931173015060355040a130e4368696e6120556e696f6e50617931173015060355040b130e4368696e6120556e696f6e5061793111300f06035504031308556e696f6e506179301e170d3131313132323130343634385a170d3336313131353130343634385a3078310b30090603550406130238363111300f060355040813085368616e676861693111300f060355040713085368616e6768616931173015060355040a130e4368696e6120556e696f6e50617931173015060355040b130e4368696e6120556e696f6e5061793111300f06035504031308556e696f6e50617930819f300d06092a864886f70d010101050003818d0030818902818100c42e6236d5054ffccaaa430ecd929d562b1ff56cef0e21c87260c63ce3ca868bf5974c14d9255940da7b6cd07483f4b4243fd1825b270508eb9b5c67474d027fa03ce35109b11604083ab6bb4df2c46240f879f8cc1d6ed5e1b2cc00489215aec3fc2eac008e767b0215981cb5ee94ddc285669ec06b8a405dd4341eac4ea7030203010001300d06092a864886f70d0101050500038181001a3e74c601e3beb1b7ae4f9ab2872a0aaf1dbc2cba89c7528cd54aa526e7a37d8ba2311a1d3d2ab79b3fbeaf3ebb9e7da9e7cdd9be1ae5a53595f47b1fdf62b0f540fca5458b063af9354925a6c3505a18ff164b6b195f6e517eaee1fb78364c2f89fdffa16729c9779f99562bc189d2ce4722ba0faedb11aa22d0d9db228fda";
       
       return null;
   }
    
 
    
    /**
     * Compares the argument with each plugin's package name, ignoring case, and returns the first
     * match or null.
     */
    public InstalledPlugin findPlugin(String linkPrefix)
    {
        for (InstalledPlugin pkgInfo : plugins)
        {
            if (pkgInfo.getPackageName().equalsIgnoreCase(linkPrefix))
                return pkgInfo;
        }
        
        return null;
    }


    public List<InstalledPlugin> getPlugins()
    {
        return plugins;
    }

    /**
     * Listeners are told about every added package, even one addPluginInfo rejects or cannot look
     * up.
     */
    public void onPackageAdded(String pluginPackage)
    {
        PackageInfo packageInfo = PackageUtils.getPackageInfo(pluginPackage, context, PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
        
        addPluginInfo(packageInfo);
        
        for (PluginListener listener : listeners)
            listener.onPluginInstalled(pluginPackage);
    }
    
    public void onPackageRemoved(String pluginPackage)
    {
        // Listeners are notified even when no plugin entry was removed.
        removePlugin(pluginPackage);
        
        for (PluginListener listener : listeners)
            listener.onPluginRemoved(pluginPackage);
    }
}
