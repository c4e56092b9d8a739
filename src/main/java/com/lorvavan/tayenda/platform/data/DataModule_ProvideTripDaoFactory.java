/*
 * Exposes DataModule's TripDao binding to Dagger. get takes the TayendaDatabase from its provider
 * and hands it to DataModule.INSTANCE, whose provideTripDao returns the DAO.
 */
package com.lorvavan.tayenda.platform.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideTripDaoFactory implements Factory<TripDao> {
  private final Provider<TayendaDatabase> databaseProvider;

  private DataModule_ProvideTripDaoFactory(Provider<TayendaDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TripDao get() {
    return provideTripDao(databaseProvider.get());
  }

  public static DataModule_ProvideTripDaoFactory create(
      Provider<TayendaDatabase> databaseProvider) {
    return new DataModule_ProvideTripDaoFactory(databaseProvider);
  }

  public static TripDao provideTripDao(TayendaDatabase database) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // null DAO is never returned from here.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideTripDao(database));
  }
}
