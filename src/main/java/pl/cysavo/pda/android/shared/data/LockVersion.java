/*
 * Holds group, org, scene, protocol type and protocol version values, with a copy constructor that
 * copies all five fields one by one and JSON output through JsonHelper.
 */
package pl.cysavo.pda.android.shared.data;

import json.JsonHelper;

public class LockVersion
{
  public short groupId;
  public short orgId;
  public byte scene;
  public byte protocolType;
  public byte protocolVersion;

  public LockVersion()
  {
  }

  public LockVersion(LockVersion iv)
  {
    this.groupId = iv.groupId;
    this.orgId = iv.orgId;
    this.scene = iv.scene;
    this.protocolType = iv.protocolType;
    this.protocolVersion = iv.protocolVersion;
  }

  public String toJson()
  {
    return JsonHelper.toJson(this);
  }
}
