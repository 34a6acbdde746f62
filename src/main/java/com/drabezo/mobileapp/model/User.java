/*
 * A user model whose id, device token, email and album list are read from UserService and
 * AlbumService by load() and written back by save(). Each setter calls setChanged() only when the
 * new value differs from the current one, so calling load() again with unchanged data leaves the
 * change state as it was.
 */
package com.drabezo.mobileapp.model;

import android.text.TextUtils;

import com.drabezo.mobileapp.services.AlbumService;
import com.drabezo.mobileapp.services.UserService;
import com.drabezo.mobileapp.utils.DrabeZoApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class User extends AbstractModel {
  private String id;
  private String deviceToken;
  private String email;
  private List<Album> albumList = new ArrayList<Album>();

  public User () {
    super();
  }

  public String getId() {
    return id;
  }

  public void setId(String userId) {
    // TextUtils.equals treats two nulls as equal, so setting null over null does not mark a
    // change.
    if (!TextUtils.equals(userId, this.id)) {
      this.id = userId;
      setChanged();
    }
  }

  public String getDeviceToken() {
    return deviceToken;
  }

  public void setDeviceToken(String deviceToken) {
    if (!TextUtils.equals(deviceToken, this.deviceToken)) {
      this.deviceToken = deviceToken;
      setChanged();
    }
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    if (!TextUtils.equals(email, this.email)) {
      this.email = email;
      setChanged();
    }
  }

  public List<Album> getAlbumList() {
    return albumList;
  }

  public void setAlbumList(List<Album> albums) {
    // Lists are compared only by hashCode, with null counted as 0. An empty list hashes to 1, so
    // replacing null with an empty list counts as a change, while a new list with equal elements
    // does not and the old list object is kept.
    int h1 = 0;
    if (albums != null)
      h1 = albums.hashCode();
    int h2 = 0;

    if (albumList != null)
      h2 = albumList.hashCode();
    if (h1 != h2) {
      this.albumList = albums;
      setChanged();
    }
  }

  public User load() {
    setId(UserService.getUserId());
    setDeviceToken(UserService.getDeviceToken(false));
    setEmail(UserService.getUserEmail());
    List<Album> newList = new ArrayList<>();
    // The album list is filled in place by AlbumService before it is compared and stored.
    AlbumService.getAllAlbums(DrabeZoApp.ctx, newList);
    setAlbumList(newList);
    return this;
  }

  public void save() {
    UserService.setUserId(this.id);
    UserService.setDeviceToken(this.deviceToken);
    UserService.setUserEmail(email);
    // The stored album list is replaced with this object's list, so albums missing from it are
    // expected to be dropped locally.
    AlbumService.replaceAlbumListInLocalDB(DrabeZoApp.ctx, this.albumList);
  }

  @Override
  public Album fromJSONString(String jsonString) throws JSONException {
    // Returns null, so this model cannot be built from JSON.
    return null;
  }

  @Override
  public String toJSONString() throws JSONException {
    return null;
  }

  @Override
  public void clearChanged() {
    super.clearChanged();
  }
}
