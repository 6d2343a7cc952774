// Local Parse Server (parse-server 9 on PostgreSQL/PostGIS) for the app's tests and the start command.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // no ./logs files (read when parse-server loads)
const express = require('express');
const { ParseServer } = require('parse-server');
const api = new ParseServer({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: 'pricematchMasterKey',
  databaseURI: 'postgres://pricematch:pricematch@127.0.0.1:5432/pricematch',
  serverURL: 'http://127.0.0.1:1337/parse',
  allowClientClassCreation: true,
  enableAnonymousUsers: true,
});
api.start().then(() => {
  const app = express();
  app.use('/parse', api.app);
  app.listen(1337, '127.0.0.1');
});
